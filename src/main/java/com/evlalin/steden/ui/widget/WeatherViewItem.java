/*
 * Builds a row view showing one Weather entry: an icon, the weekday name and the rounded day
 * temperature. getInstance inflates the row layout, binds its three child views and fills them,
 * returning null if any step throws. The icon is resolved by resource name, with a fixed drawable
 * as fallback.
 */
package com.evlalin.steden.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.data.Weather;

import java.text.SimpleDateFormat;

public class WeatherViewItem extends RelativeLayout {
	
	private ImageView imgWeatherType;
	private TextView txtDay;
	private TextView txtTemperature;

	public WeatherViewItem(Context context) {
		super(context);
	}
	
	public WeatherViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WeatherViewItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Looks up a drawable named "icon_weer_" plus the icon name; getIdentifier returns 0 when no
	 * such resource exists, which selects R.drawable.large_icon_weer_bewolkt instead.
	 */
	private static int getDrawableIdForIconName(WeatherViewItem vi, String iconName) {
		String name = "icon_weer_"+iconName;
		int id = vi.getContext().getResources().getIdentifier(name, "drawable", vi.getContext().getPackageName());
		if (id==0) {
			id = R.drawable.large_icon_weer_bewolkt;
		}
		return id;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static WeatherViewItem getInstance(Weather weather, LayoutInflater inflater, ViewGroup parent) {
		
		WeatherViewItem vi=null;
		try {
			// The layout root must be a WeatherViewItem, otherwise the cast throws and null is
			// returned.
			vi = (WeatherViewItem) inflater.inflate(R.layout.rowitem_weather, parent, false);
		
		
			vi.imgWeatherType = (ImageView) vi.findViewById(R.id.imgWeatherType);
			vi.txtDay = (TextView) vi.findViewById(R.id.txtDay);
			vi.txtTemperature = (TextView) vi.findViewById(R.id.txtTemperature);
	
			vi.imgWeatherType.setImageResource(getDrawableIdForIconName(vi, weather.getIcon()));
			
			// Full weekday name in the default locale.
			vi.txtDay.setText(new SimpleDateFormat("EEEE").format(weather.getDate()));
			
			// Math.round rounds halves up: 21.5 gives 22, and -2.5 gives -2.
			int temperature = (int)Math.round(weather.getTemperatureDay().doubleValue());
			vi.txtTemperature.setText(String.valueOf(temperature));
		}catch (Exception ex) {
			ex.printStackTrace();
			vi = null;
		}
		return vi;
	}
}
