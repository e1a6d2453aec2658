package com.evlalin.steden;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.evlalin.steden.api.ContentApi;

/**
 * One ExoPlayer for radio streams; the radio fragments drive it through getExoPlayer().
 */
public class RadioPlayer {

    private final SimpleExoPlayer exoPlayer;

    public RadioPlayer(Context context) {
        // Default track selection and buffering. The player is freed only by releasing it through
        // getExoPlayer().
        exoPlayer = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(), new DefaultLoadControl());
    }

    public SimpleExoPlayer getExoPlayer() {
        return exoPlayer;
    }

    /**
     * Prepares the player on the stream at this URL, fetched with the app's HTTP client (whose
     * interceptor sets the user agent); it starts once ready if play-when-ready is set.
     */
    public void playStream(String url) {
        // No event handler or listener is passed, so load errors show up only on the player
        // itself.
        MediaSource source = new ExtractorMediaSource(Uri.parse(url),
                new OkHttpDataSourceFactory(ContentApi.getClient(), "CityApp"), new DefaultExtractorsFactory(), null, null);
        // Preparing again replaces the previous source, which is how one player switches streams.
        exoPlayer.prepare(source);
    }
}
