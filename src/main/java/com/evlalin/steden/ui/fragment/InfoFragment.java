/*
 * Shows the city info screen: text, an optional YouTube video and an optional button that opens a
 * web page, all read from shared preferences. showInfo fills these in when the view is created and
 * again whenever the event bus reports a configuration update. The player goes into a container
 * whose layout id is replaced with one unique to this instance, and it is paused whenever the
 * scroll view scrolls.
 */
package com.evlalin.steden.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.cityinformation.grancanaria.android.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.api.AppEvent;
import com.evlalin.steden.api.ViewDataUtils;
import com.evlalin.steden.util.AppPrefs;
import com.evlalin.steden.util.StringUtils;
import com.evlalin.steden.util.ViewUtils;

public class InfoFragment extends BaseFragment
{
	@Bind(R.id.txtInfo)
	protected TextView txtInfo;

	@Bind(R.id.btnInfoAction)
	protected TextView btnInfoAction;

	/**
	 * Null until the player finishes initializing; the scroll listener checks it before pausing.
	 */
	private YouTubePlayer player = null;
	/**
	 * Taken once per fragment instance, so the container and every later player replace use the
	 * same id.
	 */
	private final int youtubeFrameId = ViewUtils.nextViewId();

	public static InfoFragment newInstance()
	{
		Bundle ba = new Bundle();
		InfoFragment fragment = new InfoFragment();

		fragment.setArguments(ba);

		return fragment;
	}

	/**
	 * Writes to txtInfo and btnInfoAction, so it must run only while views are bound; onCreateView
	 * calls it after binding, and config events arrive only while the fragment is registered.
	 */
	public void showInfo()
	{
		SharedPreferences appPrefs = AppPrefs.getPrefs(getContext().getApplicationContext());
		String infoText = appPrefs.getString("cityApp.InfoText", "").trim();
		txtInfo.setText(infoText);

		final String youtubeId = appPrefs.getString("cityApp.youtubeVideoId", "");
		final String youtubeKey = "YOUR_YOUTUBE_API_KEY";

		if (StringUtils.isNotEmpty(youtubeId) && StringUtils.isNotEmpty(youtubeKey))
		{
			YouTubePlayerSupportFragment youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
			// Replace instead of add, so a later CONFIG_UPDATED swaps the player rather than
			// stacking a second one. The child manager releases the player with this screen.
			getChildFragmentManager().beginTransaction().replace(youtubeFrameId, youTubePlayerFragment).commit();

			youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener()
			{
				@Override
				public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored)
				{
					player.loadVideo(youtubeId);
					// The video is loaded and then paused so it waits for the user; the player is
					// kept so that scrolling can pause it later.
					player.pause();
					player.setShowFullscreenButton(false);
					InfoFragment.this.player = player;
				}

				@Override
				public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result)
				{
				}
			});
		}

		// The button appears only when an info URL is stored, and its label comes from the stored
		// title.
		if (StringUtils.isNotEmpty(AppPrefs.getPrefs(getContext().getApplicationContext()).getString("cityApp.InfoUrl", "")))
		{
			btnInfoAction.setVisibility(View.VISIBLE);
			btnInfoAction.setText(appPrefs.getString("cityApp.InfoUrlTitle", ""));
			btnInfoAction.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The URL is read again at tap time, so a config update made after this
					// listener was set is still used.
					WebViewFragment fragment = WebViewFragment.newInstanceWithViewId(AppPrefs.getPrefs(getContext().getApplicationContext()).getString("cityApp.InfoUrl", ""),
																					 null, null, null, "Info");
					getManagerCallbacks().showFragment(fragment, false);
				}
			});
		}
		else
		{
			btnInfoAction.setVisibility(View.GONE);
		}
	}


	@Override
	public String getTitle()
	{
		// Falls back to the app name when no current city name is available.
		String cityName = ViewDataUtils.getCurrentName();

		if (cityName == null)
		{
			cityName = getString(R.string.app_name);
		}

		return cityName;
	}

	@Subscribe
	public void onApiNotification(AppEvent event)
	{
		if (event.getType() == AppEvent.EventType.CONFIG_UPDATED)
		{
			showInfo();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		ScrollView v = (ScrollView)inflater.inflate(R.layout.fragment_info, container, false);
		// Any scroll of the page pauses a playing video.
		v.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
		{
			@Override
			public void onScrollChanged()
			{
				if (player != null)
				{
					player.pause();
				}
			}
		});
		CityApp.getEventBus().register(this);
		setColors("#000000", "#FFFFFF");

		ButterKnife.bind(this, v);

		FrameLayout youTubeContainer = (FrameLayout)v.findViewById(R.id.youtube_video);

		if (youTubeContainer != null)
		{
			// The layout id is swapped for the generated one before showInfo places the
			// player there.
			youTubeContainer.setId(youtubeFrameId);
		}

		showInfo();

		return v;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		CityApp.getEventBus().unregister(this);
		ButterKnife.unbind(this);
	}
}
