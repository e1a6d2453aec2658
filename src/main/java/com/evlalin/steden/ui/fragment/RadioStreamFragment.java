/*
 * Reuses the views screen layout, hides its list, and shows only the player bar for one stream
 * view. BaseRadioFragment owns the player; this class reads it through getPlayer and redraws the
 * bar in updatePlayerBar. A tap on the play button either starts this view's stream through
 * playView or flips the player's playWhenReady. When the screen opens, it tries to start the
 * stream right away.
 */
package com.evlalin.steden.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cityinformation.grancanaria.android.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.ui.widget.WaveformView;
import com.evlalin.steden.util.Analytics;

/**
 * Plays the radio stream of one stream view, with the player bar of the views screen (play/pause,
 * loading indicator, waveform) and no child list.
 */
public class RadioStreamFragment extends BaseRadioFragment implements View.OnClickListener {

    private View radioHolder;
    private WaveformView waveformView;
    private ImageButton playPause;
    private ProgressBar loadingIndicator;

    public static RadioStreamFragment newInstance(Long appViewId) {
        RadioStreamFragment fragment = new RadioStreamFragment();
        Bundle args = new Bundle();
        args.putLong("appViewId", appViewId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void updatePlayerBar() {
        // The holder is always visible, even with no player, so the play button is there to start
        // the stream.
        radioHolder.setVisibility(View.VISIBLE);

        SimpleExoPlayer player = getPlayer();
        // With no player, the bar shows the play icon with no spinner and no waveform.
        if (player == null) {
            playPause.setImageResource(R.drawable.icon_play);
            loadingIndicator.setVisibility(View.GONE);
            waveformView.setOscillating(false);
        } else {
            // Buffering or ended counts as loading, as on the views screen.
            boolean isLoading = player.getPlaybackState() != ExoPlayer.STATE_READY
                    && player.getPlaybackState() != ExoPlayer.STATE_IDLE;
            // The waveform only moves when the player is ready and set to play; while it is
            // buffering with playWhenReady true, the spinner and the pause icon show instead.
            waveformView.setOscillating(!isLoading && player.getPlayWhenReady());
            // The icon follows the requested playWhenReady, not whether sound is playing yet.
            playPause.setImageResource(player.getPlayWhenReady() ? R.drawable.icon_pause : R.drawable.icon_play);
            loadingIndicator.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void handleError(ExoPlaybackException error) {
    }

    @Override
    public void onClick(View v) {
        // Starts the stream when no player is attached, else toggles play and pause.
        if (!playView(getAppView())) {
            SimpleExoPlayer player = getPlayer();
            if (player != null) {
                player.setPlayWhenReady(!player.getPlayWhenReady());
            }
        }
        // Redrawn at once after the click, so the icon shows the flipped flag.
        updatePlayerBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_views_view, container, false);
        // The child list of the shared layout has no use here.
        view.findViewById(R.id.list).setVisibility(View.GONE);
        radioHolder = view.findViewById(R.id.radio_holder);
        waveformView = (WaveformView) view.findViewById(R.id.radio_waveform);
        playPause = (ImageButton) view.findViewById(R.id.btnPlayPause);
        loadingIndicator = (ProgressBar) view.findViewById(R.id.loadingIndicator);

        // A missing id argument defaults to -1 before the load.
        setAppView(CityApp.getDaoSession().getAppViewDao().load(getArguments().getLong("appViewId", -1)));
        ((TextView) view.findViewById(R.id.radio_title)).setText(getAppView() != null ? getAppView().getName() : null);
        playPause.setOnClickListener(this);

        // Opening the screen tries to start this view's stream; when playView returns false, the
        // bar is drawn here from whatever player exists.
        if (!playView(getAppView())) {
            updatePlayerBar();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracked on every start of the fragment.
        Analytics.trackScreen(getContext(), getDisplayTitle());
    }
}
