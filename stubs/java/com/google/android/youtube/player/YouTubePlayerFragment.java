// Stand-in for com.google.android.youtube.player.YouTubePlayerFragment (YouTube Android Player API, not served by any registry).
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A platform fragment holding a player; see PlayerHost for what the player does.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    /**
     * This stub ignores developerKey; the real fragment passes it to YouTube.
     */
    private final PlayerHost host = new PlayerHost(this);

    public static YouTubePlayerFragment newInstance() {
        return new YouTubePlayerFragment();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        host.initialize(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return host.createView(inflater.getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        host.onStart();
    }

    @Override
    public void onStop() {
        host.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        host.onDestroy();
        super.onDestroy();
    }
}
