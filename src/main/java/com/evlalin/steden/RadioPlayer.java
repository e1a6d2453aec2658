package com.evlalin.steden;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * One ExoPlayer for radio streams; the radio fragments drive it through getExoPlayer().
 */
public class RadioPlayer {

    private final Context context;
    private final SimpleExoPlayer exoPlayer;

    public RadioPlayer(Context context) {
        this.context = context.getApplicationContext();
        exoPlayer = ExoPlayerFactory.newSimpleInstance(this.context, new DefaultTrackSelector(), new DefaultLoadControl());
    }

    public SimpleExoPlayer getExoPlayer() {
        return exoPlayer;
    }

    /**
     * Prepares the player on the stream at this URL; it starts once ready if play-when-ready is set.
     */
    public void playStream(String url) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, context.getPackageName()));
        MediaSource source = new ExtractorMediaSource(Uri.parse(url), dataSourceFactory,
                new DefaultExtractorsFactory(), null, null);
        exoPlayer.prepare(source);
    }
}
