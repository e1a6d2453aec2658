// Stand-in for com.google.android.exoplayer2.ExoPlayer (ExoPlayer 2, not served by any registry).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * A player of one media source at a time. Listeners hear of changes on the main looper.
 */
public interface ExoPlayer {

    interface EventListener {
        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();
    }

    /** Not prepared, stopped or failed. */
    int STATE_IDLE = 1;
    /** Prepared, but not yet able to play. */
    int STATE_BUFFERING = 2;
    /** Able to play; plays while playWhenReady is set. */
    int STATE_READY = 3;
    /** The media has run out. */
    int STATE_ENDED = 4;

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    void prepare(MediaSource mediaSource);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    boolean isLoading();

    void release();
}
