/*
 * Shows the current weather and a date-ordered forecast for an app view over a background that
 * blends between temperature images. onCreateView binds the views and draws from stored data at
 * once. onResume, when an app view is set, starts two file downloads while online and always one
 * page fetch. Each finished request calls showWeather again while an activity is attached, so the
 * screen redraws from the database after each update. backgroundAlpha carries the top image's
 * alpha between redraws so a new animation starts where the last one ended.
 */
package com.evlalin.steden.ui.fragment;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.api.ContentApi;
import com.evlalin.steden.api.ValueState;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.data.Weather;
import com.evlalin.steden.data.WeatherDao;
import com.evlalin.steden.ui.widget.WeatherViewItem;
import com.evlalin.steden.util.Analytics;
import com.evlalin.steden.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WeatherFragment extends BaseFragment implements ContentApi.Callback<Result> {
    /**
     * Argument key under which newInstance stores the view id.
     */
    public static String EXTRA_VIEW = "extra.view";

    private ImageView todayIconView;
    private TextView todayTempView;
    private TextView todayTitleView;
    private LinearLayout weatherViewsContainer;
    private ArrayList<WeatherViewItem> itemViews;
    private ImageView bottomBackground;
    private ImageView topBackground;
    /**
     * Top image alpha, from 0 to 255, as last reached by a finished animation.
     */
    private int backgroundAlpha;

    /**
     * Builds a drawable name from the icon, so icon "x" with large set gives "large_icon_weer_x";
     * getIdentifier returns 0 when no such drawable exists, and the placeholder is used.
     */
    private int getIconResId(String icon, boolean large) {
        String fileName = "icon_weer_" + icon;

        if(large) {
            fileName = "large_" + fileName;
        }

        int resId = getResources().getIdentifier(fileName, "drawable", getActivity().getPackageName());

        if(resId == 0) {
            // If no resource was found, return a placeholder
            resId = R.drawable.large_icon_weer_bewolkt;
        }

        return resId;
    }

	public static WeatherFragment newInstance(Long viewId) {
		WeatherFragment f = new WeatherFragment();

		Bundle args = new Bundle();

		args.putLong(EXTRA_VIEW, viewId);

		f.setArguments(args);

		return f;
	}

    /**
     * Updates the background by blending two images. It assumes only 2 colors at a time are needed.
     */
    private void updateBackground(int temp) {
        // Stays 0 below zero degrees, so only the bottom image shows.
        float topAlpha = 0;

        // Each ten-degree band pairs two images, and the top alpha rises linearly within it: 14
        // gives diff 6, topAlpha 0.4 and target 102.
        if (temp <= 10) {
            this.bottomBackground.setImageResource(R.drawable.weer_0);
            this.topBackground.setImageResource(R.drawable.weer_10);
            if (temp >= 0 ) {
                float diff = 10 - (temp * 1);
                topAlpha = 1 - (diff / 10);
            }
        } else if (temp > 10 && temp <= 20) {
            bottomBackground.setImageResource(R.drawable.weer_10);
            topBackground.setImageResource(R.drawable.weer_20);
            float diff = 20 - (temp * 1);
            topAlpha = 1 - (diff / 10);
        } else if (temp > 20) {
            bottomBackground.setImageResource(R.drawable.weer_20);
            topBackground.setImageResource(R.drawable.weer_30);
            float diff = 30 - (temp * 1);
            topAlpha = 1 - (diff / 10);
        }

        // Above thirty degrees the top image shows fully.
        final int targetAlpha = (int) (255 * Math.min(topAlpha, 1));
        // Animates over 500 ms from the last stored alpha to the new target.
        ValueAnimator animator = ValueAnimator.ofInt(backgroundAlpha, targetAlpha);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer alpha = (Integer) animation.getAnimatedValue();
                topBackground.setAlpha(alpha);
                // backgroundAlpha changes only on the frame that reaches the target.
                if(alpha == targetAlpha) {
                    backgroundAlpha = targetAlpha;
                }
            }
        });
        animator.start();
    }

    /**
     * The two downloads fetch the forecast and current sources only while online; the page fetch
     * runs either way. Each callback redraws only while an activity is attached.
     */
    private void requestWeather() {
		if (DeviceUtils.isOnline(getContext())) {

            ContentApi.downloadFile(
                    new ContentApi.Callback<Void>() {
                        @Override
                        public void onResult(ValueState<Void> valueState, long requestId) {
                            if (getActivity() != null) {
                                showWeather();
                            }
                        }
                    },
					getAppView(),
					getAppView().getForecastSourceUrl(),
					getAppView().getParseForecastUrl(),
					0,
					CityApp.getConfig(),
					null);

            ContentApi.downloadFile(
                    new ContentApi.Callback<Void>() {
                        @Override
                        public void onResult(ValueState<Void> valueState, long requestId) {
                            if (getActivity() != null) {
                                showWeather();
                            }
                        }
                    },
					getAppView(),
					getAppView().getSourceUrl(),
					getAppView().getParseUrl(),
					0,
					CityApp.getConfig(),
					null);
		}

		ContentApi.fetchPage(
				this,
				getAppView(),
				0,
				CityApp.getConfig());
	}

	protected void showWeather() {
        // Show the current weather
        Weather cw = getAppView().getCurrentWeather();

        if (cw != null) {
            // Math.round on the double rounds half up, so 14.5 gives 15, and the result is cast
            // from long to int.
            int tempInt = (int) Math.round(cw.getTemperature());

            updateBackground(tempInt);

            this.todayTempView.setText(String.valueOf(tempInt));
            this.todayTitleView.setText(cw.getTitle());
            this.todayIconView.setVisibility(View.VISIBLE);
            this.todayIconView.setImageResource(getIconResId(cw.getIcon(), true));
        } else {
            // Without current weather, the icon is hidden but keeps its space, and the temperature
            // shows "--".
            this.todayIconView.setVisibility(View.INVISIBLE);
            this.todayTempView.setText("--");
            this.todayTitleView.setText("");
        }

        List<Weather> forecastViews;

        // If the current weather is defined, filter so that this isn't show
        // in the other future weather views, else just show all the weather views
        if (getAppView().getCurrentWeatherId() != null) {
            forecastViews = CityApp.getDaoSession().getWeatherDao().queryBuilder()
                    .where(WeatherDao.Properties.ViewIdentifier.eq(getAppView().getIdentifier()))
                    .where(WeatherDao.Properties.Id.notEq(getAppView().getCurrentWeatherId()))
                    .list();
        } else {
            forecastViews = CityApp.getDaoSession().getWeatherDao().queryBuilder()
                    .where(WeatherDao.Properties.ViewIdentifier.eq(getAppView().getIdentifier()))
                    .list();
        }

        // Orders the forecast by date, earliest first.
        Collections.sort(forecastViews, new Comparator<Weather>() {

            public int compareByDate(Weather itemW1, Weather itemW2) {
                return itemW1.getDate().compareTo(itemW2.getDate());
            }

            @Override
            public int compare(Weather itemW1, Weather itemW2) {
                return compareByDate(itemW1, itemW2);
            }
        });

        // The container and list are emptied before refilling, so repeated redraws do not stack
        // rows.
        weatherViewsContainer.removeAllViews();
        itemViews.clear();

        for (Weather w : forecastViews) {
            WeatherViewItem v = WeatherViewItem.getInstance(w, getActivity().getLayoutInflater(), weatherViewsContainer);
            // Items for which getInstance returns null are skipped.
            if (v != null) {
                weatherViewsContainer.addView(v);
                itemViews.add(v);
            }
        }
	}

	@Override
	public void onResult(ValueState<Result> valueState, long requestId) {
		if (getActivity() != null) {
			showWeather();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weather, container, false);
        ButterKnife.bind(this, view);
        long viewId = getArguments().getLong(EXTRA_VIEW, -1);
		setAppView(CityApp.getDaoSession().getAppViewDao().load(viewId));

        this.todayIconView = (ImageView) view.findViewById(R.id.imgTodayIcon);
        this.todayTempView = (TextView) view.findViewById(R.id.txtTemperatureToday);
        this.todayTitleView = (TextView) view.findViewById(R.id.txtTodayTempTitle);
        this.weatherViewsContainer = (LinearLayout) view.findViewById(R.id.llWeatherViews);
        this.itemViews = new ArrayList<>();

        this.bottomBackground = (ImageView)view.findViewById(R.id.imgBackgroundBottom);
        this.topBackground = (ImageView)view.findViewById(R.id.imgBackgroundTop);
        // Starting at 0 makes the first animation fade the top image in from fully transparent.
        this.backgroundAlpha = 0;

        showWeather();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests start only once an app view has loaded from the argument id.
		if(getAppView() != null){
			requestWeather();
		}
	}

    @Override
    public void onStart() {
        super.onStart();
        Analytics.trackScreen(getContext(), getDisplayTitle());
    }
}
