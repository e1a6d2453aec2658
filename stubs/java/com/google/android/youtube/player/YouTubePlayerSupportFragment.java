// Stand-in for com.google.android.youtube.player.YouTubePlayerSupportFragment (YouTube Android Player API, not served by any registry).
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A support-library fragment holding a player; see PlayerHost for what the player does.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    /**
     * This stub ignores developerKey, which the real fragment passes to YouTube.
     */
    private final PlayerHost host = new PlayerHost(this);

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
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
