/*
 * Builds the city picker. refreshCities loads every city and ranks them by distance from the last
 * known location. It fills the adapter with the chosen city first, then up to five nearby cities
 * that include the closest matching province when one exists, then the rest by name, with a header
 * before each group. With no location, no groups are formed. The list is rebuilt on each relevant
 * event-bus notification, and location events also replace the stored location. The bus
 * registration made in onCreateView is undone in onDestroyView.
 */
package com.evlalin.steden.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.api.AppEvent;
import com.evlalin.steden.data.AppData;
import com.evlalin.steden.data.Image;
import com.evlalin.steden.ui.ActivityHost;
import com.evlalin.steden.ui.adapter.CityChooseAdapter;
import com.evlalin.steden.util.AppPrefs;
import com.evlalin.steden.util.DraweeUtils;
import com.evlalin.steden.util.LocaleUtils;
import com.evlalin.steden.util.LocationHelper;
import com.evlalin.steden.util.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CityChooseFragment extends BaseFragment implements CityChooseAdapter.OnCityClickListener, LocationHelper.LocationCallback {

	/**
	 * Pairs a city with its distance and with the flags that decide which group it appears under;
	 * refreshCities sets selected, nearby and other.
	 */
	private static class RankedCity {
		private AppData city;
		private double  distance;
		private boolean selected = false;
		private boolean nearby   = false;
		private boolean other    = false;

		public RankedCity(final AppData city, final double distance) {
			this.city = city;
			this.distance = distance;
		}
	}

	public static CityChooseFragment newInstance() {
		final CityChooseFragment f = new CityChooseFragment();
		final Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	/**
	 * Returns all cities ordered by distance in metres, nearest first, with ties broken by name.
	 */
	public static List<RankedCity> rankCitiesByDistance(final List<AppData> cities, final Location location, ActivityHost host) {
		List<RankedCity> list = new LinkedList<>();
		if (location != null)
			for (AppData city : cities) {
				Location loc = new Location(city.getName() + "Provider");
				loc.setLongitude(city.getLongitude());
				loc.setLatitude(city.getLatitude());
				double dist = location.distanceTo(loc);
				list.add(new RankedCity(city, dist));
			}
		else for (AppData city : cities) {
			// Without a location every distance is 0, so the sort falls through to name order.
			list.add(new RankedCity(city, 0));
		}
		Collections.sort(list, new Comparator<RankedCity>() {
			public int compareRanked(RankedCity lhs, RankedCity rhs) {
				if (lhs.distance != rhs.distance) {
					return Double.compare(lhs.distance, rhs.distance);
				} else {
					return lhs.city.getName().compareTo(rhs.city.getName());
				}
			}

			@Override
			public int compare(RankedCity lhs, RankedCity rhs) {
				return compareRanked(lhs, rhs);
			}
		});
		return list;
	}

	private Location                        location = null;
	@Bind(R.id.list)
	protected RecyclerView                  list;
	private   CityChooseAdapter             adapter;
	private   List<CityChooseAdapter.CountryOption> countries = new LinkedList<>();

	/**
	 * Any vertical scroll hides the keyboard; purely horizontal movement does not.
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			if (dy != 0)
				hideKeyboard();
		}
	};

	private void hideKeyboard() {
		// Only an activity context has a focused view to take the keyboard from; in any other case
		// nothing happens.
		if (getContext() instanceof Activity) {
			Activity activity = (Activity) getContext();
			if (activity.getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
		}
	}

	@Bind(R.id.background)
	protected SimpleDraweeView background;
	@Bind(R.id.progress)
	protected ProgressBar      progress;

	private void refreshCities() {
		List<AppData> cityList = CityApp.getDaoSession().getAppDataDao().loadAll();
		// With no cities stored yet, the old list and the progress bar are left as they are.
		if (cityList.size() == 0) {
			return;
		}
		progress.setVisibility(View.GONE);
		adapter.clearItems();

		List<RankedCity> ranked = rankCitiesByDistance(cityList, location, getManagerCallbacks());

		RankedCity selectedCity = null;
		RankedCity closestCity = null;
		String selectedCityId = AppPrefs.getChosenCityIdentifier(getContext());
		String preferredLanguage = AppPrefs.getPreferredLanguage(getContext());
		// The chosen city is taken out of the ranking so it can be placed first. Its country
		// replaces the preferredLanguage value used for the province match below.
		if (selectedCityId != null) {
			for (Iterator<RankedCity> iter = ranked.iterator(); iter.hasNext(); ) {
				RankedCity city = iter.next();
				if (city.city.getIdentifier().equals(selectedCityId)) {
					iter.remove();
					selectedCity = city;
					selectedCity.selected = true;
					preferredLanguage = selectedCity.city.getCountry();
					break;
				}
			}
		}
		// Nearest province in the matching country
		for (RankedCity city : ranked) {
			// Among provinces whose country equals that value, keeps the smallest distance. On
			// equal distances the first in ranked order wins, since only a strictly greater
			// distance is replaced.
			if ((city.city.getCountry().equals(preferredLanguage) && city.city.getIsProvince()) && (closestCity == null || closestCity.distance > city.distance)) {
				closestCity = city;
			}
		}
		if (closestCity != null && location != null) {
			// The province is pulled out so that it appears only in the nearby group, never among
			// the others. Without a location there are no groups, and it keeps its place.
			ranked.remove(closestCity);
		}

		adapter.addItem(3);

		// Without a location, no groups are formed; the chosen city and then the ranked list,
		// sorted by name, are shown with no section headers.
		if (location != null && ranked.size() > 0) {
			// The nearby group holds at most five entries, and fewer when the ranking is shorter.
			int max = Math.min(ranked.size(), 5);
			List<RankedCity> closestCities = new LinkedList<>();
			for (Iterator<RankedCity> iter = ranked.iterator(); iter.hasNext(); ) {
				RankedCity city = iter.next();
				// Provinces are skipped here, so they stay in ranked and end up among the other
				// cities.
				if (city.city.getIsProvince())
					continue;
				iter.remove();
				closestCities.add(city);
				// When a matching province exists, one slot is kept for it: with eight
				// non-province cities, the four nearest are taken and the province is added fifth.
				if (closestCities.size() >= max - 1 && closestCity != null) {
					closestCities.add(closestCity);
					break;
				} else if (closestCities.size() >= max)
					break;
			}
			// If the loop ran out before filling max - 1 slots, the province was never appended.
			// With only two non-province cities, for example, it becomes the third nearby entry
			// here.
			if (closestCity != null && !closestCities.contains(closestCity))
				closestCities.add(closestCity);
			List<RankedCity> otherCities = new LinkedList<>(ranked);
			Collections.sort(otherCities, new Comparator<RankedCity>() {
				public int compareByName(RankedCity lhs, RankedCity rhs) {
					return lhs.city.getName().compareTo(rhs.city.getName());
				}

				@Override
				public int compare(RankedCity lhs, RankedCity rhs) {
					return compareByName(lhs, rhs);
				}
			});
			for (RankedCity city : closestCities) {
				city.nearby = true;
			}
			for (RankedCity city : otherCities) {
				city.other = true;
			}
			// Final order: chosen city, then the nearby group by distance, then the other cities
			// by name.
			ranked.clear();
			if (selectedCity != null) {
				ranked.add(selectedCity);
			}
			ranked.addAll(closestCities);
			ranked.addAll(otherCities);
		} else if (selectedCity != null) {
			ranked.add(0, selectedCity);
		}

		boolean nearby = false;
		boolean other = false;
		// A header item carrying the section title is added once, just before the first nearby
		// city and again before the first other city.
		for (RankedCity city : ranked) {
			if (!nearby && city.nearby) {
				nearby = true;
				String text = getString(R.string.cities_nearby);

				adapter.addItem(new CityChooseAdapter.CityItem(4, null, 0.0, text, false));
			}
			if (!other && city.other) {
				other = true;
				String text = getString(R.string.other_cities);

				adapter.addItem(new CityChooseAdapter.CityItem(4, null, 0.0, text, false));
			}
			adapter.addItem(new CityChooseAdapter.CityItem(1, city.city, city.distance, null, city.selected));
		}
		// Adds one country option per distinct non-empty country, in the order the countries first
		// appear in the list.
		countries.clear();
		Set<String> countrySet = new HashSet<>();
		for (RankedCity city : ranked) {
			AppData appData = city.city;
			if (StringUtils.isNotEmpty(appData.getCountry()) && !countrySet.contains(appData.getCountry())) {
				countrySet.add(appData.getCountry());
				countries.add(new CityChooseAdapter.CountryOption(appData.getCountry(), LocaleUtils.localeForCountry(appData.getCountry())));
			}
		}
		adapter.setCountries(countries);
		adapter.startFiltering();
	}

	@Override
	public void onLocationReceived(final Location loc) {

	}

	@Override
	public void onCityClick(View v, CityChooseAdapter.CityItem city) {
		// Header rows carry no city, so tapping them does nothing. The picker is closed before the
		// chosen app is opened.
		if (city != null && city.getCity() != null) {
			getManagerCallbacks().goBack();
			getManagerCallbacks().openApp(city.getCity().getIdentifier());
			CityApp.getEventBus().post(new AppEvent(AppEvent.EventType.CITY_CHOSEN, city.getCity()));
		}
	}

	@Override
	public void onLocationError() {
	}

	@Subscribe
	public void onApiNotification(final AppEvent e) {
		// Location events update the stored location only when the payload carries one; otherwise
		// the previous location is kept and the list is simply rebuilt. The activity check guards
		// the getString calls in refreshCities.
		if (e.getType() == AppEvent.EventType.LOCATION_CHANGED || e
				.getType() == AppEvent.EventType.NO_LOCATION_AVAILABLE) {
			if (!isDetached() && getActivity() != null) {
				Object payload = e.getPayload();
				if (payload instanceof LocationHelper.TimestampedLocation)
					location = ((LocationHelper.TimestampedLocation) payload).getLocation();
				refreshCities();
			}
		} else if (e.getType() == AppEvent.EventType.CITIES_UPDATED || e
				.getType() == AppEvent.EventType.CITY_CHOSEN || e
				.getType() == AppEvent.EventType.LANGUAGE_UPDATE || e
				.getType() == AppEvent.EventType.CONFIG_UPDATED) {
			refreshCities();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		final ViewGroup rootView = (ViewGroup) View
				.inflate(getActivity(), R.layout.fragment_city_choose, null);
		ButterKnife.bind(this, rootView);
		// Registered here and unregistered in onDestroyView, so events reach this fragment only
		// while it has a view.
		CityApp.getEventBus().register(this);

		setCustomTitle(getString(R.string.pick_a_city));
		setColors("#000000", "#FFFFFF");
		adapter = new CityChooseAdapter(this.getContext());
		adapter.setOnCityClickListener(this);
		list.setLayoutManager(new LinearLayoutManager(getContext()));
		list.setAdapter(adapter);
		list.addOnScrollListener(scrollListener);

		// Seeds the location from the last fix so the first list can already be grouped by
		// distance.
		location = LocationHelper.getLastFix() != null ? LocationHelper
				.getLastFix().getLocation() : null;

		refreshCities();
		LocationHelper.requestLocation(this, 30 * DateUtils.SECOND_IN_MILLIS);
		// The background image id comes from preferences. A value of -1, or an id with no stored
		// image, leaves the background unset.
		Image image = CityApp.getDaoSession().getImageDao().load(AppPrefs.getLongPref("cityApp.mainBackgroundId", -1L, getContext()));
		if (image != null) {
			DraweeUtils.loadUrlImage(background, image.getImage(), -1, -1);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The keyboard is hidden while the view still exists, and the fragment leaves the bus
		// before its views are torn down.
		hideKeyboard();
		CityApp.getEventBus().unregister(this);
		super.onDestroyView();
	}

}
