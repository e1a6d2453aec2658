// Part of the stand-in for the YouTube Android Player API (not served by any registry): the player
// behind YouTubePlayerFragment and YouTubePlayerSupportFragment.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Plays nothing: the player keeps the video it was asked to load, whether it is playing and the
 * fullscreen state, and shows them as text on a plain black surface. Initialization succeeds
 * once the fragment has started, reported on the main looper.
 */
final class PlayerHost implements YouTubePlayer {
    private final YouTubePlayer.Provider provider;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private YouTubePlayer.OnInitializedListener initListener;
    private YouTubePlayer.OnFullscreenListener fullscreenListener;
    private boolean started;
    private TextView surface;
    private String videoId;
    private boolean playing;
    private boolean fullscreen;

    private final Runnable reportSuccess = new Runnable() {
        @Override
        public void run() {
            YouTubePlayer.OnInitializedListener listener = initListener;
            initListener = null;
            if (listener != null) {
                // Always false here; the real player passes true when it was restored from saved
                // state.
                listener.onInitializationSuccess(provider, PlayerHost.this, false);
            }
        }
    };

    PlayerHost(YouTubePlayer.Provider provider) {
        this.provider = provider;
    }

    void initialize(YouTubePlayer.OnInitializedListener listener) {
        initListener = listener;
        if (started) {
            handler.post(reportSuccess);
        }
    }

    View createView(Context context) {
        surface = new TextView(context);
        surface.setBackgroundColor(Color.BLACK);
        surface.setTextColor(Color.WHITE);
        surface.setGravity(Gravity.CENTER);
        show();
        return surface;
    }

    void onStart() {
        started = true;
        if (initListener != null) {
            handler.post(reportSuccess);
        }
    }

    void onStop() {
        started = false;
        playing = false;
        show();
    }

    void onDestroy() {
        handler.removeCallbacks(reportSuccess);
        initListener = null;
        surface = null;
    }

    private void show() {
        if (surface != null) {
            surface.setText(videoId == null ? "" : "YouTube " + videoId + (playing ? " (playing)" : " (paused)")
                    + (fullscreen ? " fullscreen" : ""));
        }
    }

    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        playing = true;
        show();
    }

    @Override
    public void pause() {
        playing = false;
        show();
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        if (this.fullscreen != fullscreen) {
            this.fullscreen = fullscreen;
            show();
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }
    }

    @Override
    public void setOnFullscreenListener(YouTubePlayer.OnFullscreenListener listener) {
        fullscreenListener = listener;
    }

    /** The plain surface has no controls, so there is no button to show or hide. */
    @Override
    public void setShowFullscreenButton(boolean show) {
    }
}
