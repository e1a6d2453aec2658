/*
 * Shows a dialog with an optional message and an optional embedded YouTube video, both passed in
 * through fragment arguments. The message view is hidden when its text is empty. The video frame
 * is shown with a player only when both a video id and a key are present.
 */
package com.evlalin.steden.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cityinformation.grancanaria.android.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.evlalin.steden.util.StringUtils;

public class InfoDialogFragment extends DialogFragment
{
	@Bind(R.id.text)
	protected TextView text;

	@Bind(R.id.info_dialog_youtube_video)
	protected FrameLayout youtubeVideoFrame;

	@Bind(R.id.close_button)
	protected Button closeButton;

	/**
	 * Either value may be null or empty; onCreateView reads them back under the same two keys.
	 */
	public static InfoDialogFragment newInstance(String info, String youtubeId)
	{
		InfoDialogFragment fragment = new InfoDialogFragment();
		Bundle args = new Bundle();
		args.putString("argInfoText", info);
		args.putString("argYoutubeID", youtubeId);

		fragment.setArguments(args);

		return fragment;
	}

	@OnClick(R.id.close_button)
	public void closeButtonClicked()
	{
		dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// The title bar has to be turned off before the dialog's content is set, so this comes
		// before inflation; getDialog is used, so the fragment must be shown as a dialog.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		final View v = inflater.inflate(R.layout.fragment_info_dialog, container, false);

		ButterKnife.bind(this, v);

		String infoText = getArguments().getString("argInfoText");

		if (StringUtils.isNotEmpty(infoText))
		{
			text.setText(infoText);
		}
		else
		{
			text.setVisibility(View.GONE);
		}

		final String youtubeId = getArguments().getString("argYoutubeID");
		final String youtubeKey = "YOUR_YOUTUBE_API_KEY";

		// Visibility is changed only on this path, so without a video id the frame keeps the state
		// it has in the layout.
		if (StringUtils.isNotEmpty(youtubeId) && StringUtils.isNotEmpty(youtubeKey))
		{
			youtubeVideoFrame.setVisibility(View.VISIBLE);

			YouTubePlayerSupportFragment youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			// Added through the child manager so the player's lifetime follows this dialog; replace
			// drops the player a recreated dialog gets back from its saved state.
			transaction.replace(R.id.info_dialog_youtube_video, youTubePlayerFragment).commit();

			// Initialization completes later through the listener; the video id is captured as
			// final so the callback can load it once the player is ready.
			youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener()
			{
				@Override
				public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored)
				{
					// loadVideo starts playback on its own, and the fullscreen button is hidden so
					// the video stays inside the dialog.
					player.loadVideo(youtubeId);
					player.setShowFullscreenButton(false);
				}

				@Override
				public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result)
				{
				}
			});
		}
		return v;
	}
}
