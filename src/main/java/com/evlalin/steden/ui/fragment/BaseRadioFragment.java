/*
 * Plays an app view's radio stream through a player taken from CityApp and keeps a subclass's
 * player bar in step with ExoPlayer events. playView and startPlaybackDirect attach a player only
 * while none is held. If that player is idle they start the stream, then register this fragment as
 * listener and pass the current state to handleState. playFirstAvailable tries views in order
 * until one is accepted. The player field is the shared state: releasePlayer, onPlayerError and
 * onDestroyView clear it, so playback needs a new playView call afterwards.
 */
package com.evlalin.steden.ui.fragment;

import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.RadioPlayer;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.util.StringUtils;

import java.util.List;

/**
 * Base fragment that plays the radio stream of an app view and follows the
 * state of the player. Implementations shall subclass this one
 */
public abstract class BaseRadioFragment extends BaseFragment implements
		ExoPlayer.EventListener {

	/**
	 * Null means no stream is attached, which playView and startPlaybackDirect require before they
	 * attach one.
	 */
	private RadioPlayer player;

	/**
	 * Turns a state code into a readable name for log lines; an unknown code such as 7 becomes
	 * "?7".
	 */
	private static String stateName(int state) {
		String name;
		switch (state) {
            case ExoPlayer.STATE_BUFFERING:
                name = "STATE_BUFFERING";
                break;
            case ExoPlayer.STATE_ENDED:
                name = "STATE_ENDED";
                break;
            case ExoPlayer.STATE_IDLE:
                name = "STATE_IDLE";
                break;
            case ExoPlayer.STATE_READY:
                name = "STATE_READY";
                break;
            default:
                name = "?" + state;
                break;
        }
        return name;
	}

    protected abstract void updatePlayerBar();

    /**
     * Called on every state change and on resume, so every state refreshes the player bar; player
     * must be non-null here, since isLoading() is read from it.
     */
    protected void handleState(int state) {
        CityApp.log("OnStateChange " + stateName(state) + " Loading? " +
                player.getExoPlayer().isLoading());
		updatePlayerBar();
	}

    protected abstract void handleError(ExoPlaybackException error);

	/**
	 * Tries the views in list order and stops at the first one playView accepts; an empty list, or
	 * a player already held, gives false.
	 */
	public boolean playFirstAvailable(List<AppView> radioViews) {
		for (AppView view : radioViews) {
			if (playView(view)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null while no player is attached.
	 */
	public SimpleExoPlayer getPlayer(){
		return player != null ? player.getExoPlayer() : null;

	}

	/**
	 * Releases the ExoPlayer and CityApp's radio player, then clears the field so a later playView
	 * can attach again.
	 */
	public void releasePlayer(){
		if (player != null) {
			player.getExoPlayer().release();
			CityApp.releaseRadioPlayer();
			player = null;
		}
	}

	/**
	 * CityApp.getRadioPlayer may give null, and then the result is false. Only an idle player is
	 * told to start the stream; a player that is already running is just listened to. handleState
	 * is called at once because this listener has not yet seen any state event.
	 */
	public boolean playView(AppView view){
		boolean success = false;

		if(view != null && StringUtils.isNotEmpty(view.getRadioStream()) && player == null){
			player = CityApp.getRadioPlayer(view);
			if(player != null){
				if(player.getExoPlayer().getPlaybackState() == ExoPlayer.STATE_IDLE){
					player.getExoPlayer().setPlayWhenReady(true);
					player.playStream(view.getRadioStream());
				}
				player.getExoPlayer().addListener(this);
				handleState(player.getExoPlayer().getPlaybackState());
				success = true;
			}
		}
		return success;
	}

	/**
	 * Follows the same steps as playView, but takes the player from CityApp.createRadioPlayer
	 * instead of getRadioPlayer.
	 */
	public boolean startPlaybackDirect(AppView view) {
		boolean success = false;

		if(view != null && StringUtils.isNotEmpty(view.getRadioStream()) && player == null){
			player = CityApp.createRadioPlayer(view);
			if(player.getExoPlayer().getPlaybackState() == ExoPlayer.STATE_IDLE){
				player.getExoPlayer().setPlayWhenReady(true);
				player.playStream(view.getRadioStream());
			}
			player.getExoPlayer().addListener(this);
			handleState(player.getExoPlayer().getPlaybackState());
			success = true;
		}
		return success;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (player != null) {
			// CityApp releases the player only when it is not in STATE_READY; a ready player is
			// only detached from this fragment.
			if(player.getExoPlayer().getPlaybackState() != ExoPlayer.STATE_READY) CityApp.releaseRadioPlayer();
			player.getExoPlayer().removeListener(this);
			player = null;
		}
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
		CityApp.log("OnLoadingChanged " + isLoading);
		updatePlayerBar();
	}

	@Override
	public void onPlayerError(ExoPlaybackException error) {
		// The player may already be cleared by releasePlayer or onDestroyView; then only the
		// player bar is refreshed.
		if(player != null) {
			// The toast shows the message of the error's cause. Stopping, releasing and clearing
			// happen before handleError, so the subclass sees no player.
			Toast.makeText(getContext(), error.getCause().getMessage(),
					   Toast.LENGTH_LONG).show();
			player.getExoPlayer().setPlayWhenReady(false);
			CityApp.releaseRadioPlayer();
			player = null;
            handleError(error);
		}
		updatePlayerBar();
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		CityApp.log("RadioState " + stateName(playbackState));
		handleState(playbackState);
	}

	@Override
	public void onPositionDiscontinuity() {
		updatePlayerBar();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the bar from the player's current state whenever a player is attached.
		if (player != null) {
			handleState(player.getExoPlayer().getPlaybackState());
		}
	}

	@Override
	public void onTimelineChanged(Timeline timeline, Object manifest) {
		updatePlayerBar();
	}
}
