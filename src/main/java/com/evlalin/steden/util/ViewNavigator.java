/*
 * Turns a tapped AppView or content item into the screen that shows it, mostly by handing a new
 * fragment to ActivityHost.showFragment with the caller's back-stack flag. openAppView branches on
 * the parsed view type and queries the DAO session for the view's venues or linked app. Venue
 * opening looks up the venue's parent view and, from its type and subview type, picks a web page,
 * cinema screen or venue detail. View types the code does not handle open nothing.
 */
package com.evlalin.steden.util;

import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AgendaItem;
import com.evlalin.steden.data.AppData;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.AppViewDao;
import com.evlalin.steden.data.NewsItem;
import com.evlalin.steden.data.Vacature;
import com.evlalin.steden.data.Venue;
import com.evlalin.steden.data.VenueDao;
import com.evlalin.steden.data.ViewApp;
import com.evlalin.steden.data.ViewAppDao;
import com.evlalin.steden.ui.ActivityHost;
import com.evlalin.steden.ui.fragment.AgendaViewFragment;
import com.evlalin.steden.ui.fragment.CinemaFragment;
import com.evlalin.steden.ui.fragment.CityAppDetailFragment;
import com.evlalin.steden.ui.fragment.MapViewFragment;
import com.evlalin.steden.ui.fragment.NewsDetailFragment;
import com.evlalin.steden.ui.fragment.NewsViewFragment;
import com.evlalin.steden.ui.fragment.P2000ListFragment;
import com.evlalin.steden.ui.fragment.RadioStreamFragment;
import com.evlalin.steden.ui.fragment.VacatureDetailFragment;
import com.evlalin.steden.ui.fragment.VacatureListFragment;
import com.evlalin.steden.ui.fragment.VandaagViewFragment;
import com.evlalin.steden.ui.fragment.VenueDetailFragment;
import com.evlalin.steden.ui.fragment.VenuesViewFragment;
import com.evlalin.steden.ui.fragment.ViewsViewFragment;
import com.evlalin.steden.ui.fragment.WeatherFragment;
import com.evlalin.steden.ui.fragment.WebViewFragment;
import com.evlalin.steden.ui.fragment.WedstrijdViewFragment;

import java.util.List;

public class ViewNavigator {
	
	public static void openAgendaItem(AgendaItem item, AppView view, ActivityHost activity, boolean addToBackstack) {
		// The web page is used only when content and description are both non-empty; if either is
		// empty, the native detail fragment is shown instead.
		if (!StringUtils.isEmpty(item.getContent()) && !StringUtils.isEmpty(item.getDescription())) {
			activity.showFragment(WebViewFragment.newInstanceWithItem(item.getUrl(), item.getId(), view.getId(), null, null, "AgendaItem"), addToBackstack);
		} else {
			activity.showFragment(NewsDetailFragment.newInstance(view.getId(), item.getId()), addToBackstack);
		}
	}
	
	public static void openAppData(AppView view, AppData appData, ActivityHost activity, boolean addToBackstack) {
		// The detail fragment takes the view id first and the app data id second.
		activity.showFragment(CityAppDetailFragment.newInstance(view.getId(), appData.getId()), addToBackstack);
	}
	
	public static void openAppView(AppView view, ActivityHost activity, boolean addToBackstack) {
		ViewType viewType = ViewType.parseViewType(view.getViewType());
		ViewType.SubviewType.parseSubviewType(view.getSubviewType());
		// A view type that parses to null opens nothing.
		if (viewType != null) {
			if (viewType == ViewType.LOCATIONS || viewType == ViewType.LOCATION) {
				// Venues are linked to their view by its identifier string, not by its numeric id.
				List<Venue> venues = CityApp.getDaoSession().getVenueDao().queryBuilder().where(VenueDao.Properties.ViewIdentifier.eq(view.getIdentifier())).list();
				// A single-venue LOCATION view skips the list and opens that venue directly;
				// LOCATIONS views, or LOCATION views with zero or several venues, show the list.
				if (viewType == ViewType.LOCATION && venues.size() == 1) {
					openVenue(venues.get(0), activity, addToBackstack);
				} else {
					activity.showFragment(VenuesViewFragment.newInstance(view.getId()), addToBackstack);
				}
			} else if (viewType == ViewType.APP) {
				// greenDAO's unique() returns null when no app is linked, and the check below then
				// leaves the tap with no effect.
				ViewApp viewApp = CityApp.getDaoSession().getViewAppDao().queryBuilder()
						.where(ViewAppDao.Properties.ParentView.eq(view.getIdentifier()))
						.unique();
				if (viewApp != null) {
					// This branch hands over the app identifier instead of a fragment, so
					// addToBackstack is not used.
					activity.openApp(viewApp.getIdentifier());
				}
			} else if (viewType == ViewType.P2000) {
				activity.showFragment(P2000ListFragment.newInstance(view.getId()), addToBackstack);
			} else if (viewType == ViewType.WEB) {
				// Web views load the view's own web URL; the last argument is the label "Web".
				activity.showFragment(WebViewFragment.newInstanceWithViewId(view.getWebUrl(), view.getId(), null, null,
						"Web"), addToBackstack);
			} else if (viewType == ViewType.WEER) {
				activity.showFragment(WeatherFragment.newInstance(view.getId()), addToBackstack);
			} else if (viewType == ViewType.STREAM) {
				activity.showFragment(RadioStreamFragment.newInstance(view.getId()), addToBackstack);
			} else if (viewType == ViewType.MAP) {
				activity.showFragment(MapViewFragment.newInstance(view.getId()), addToBackstack);
			} else if (viewType == ViewType.NIEUWS) {
				activity.showFragment(NewsViewFragment.newInstance(view.getId()), addToBackstack);
			} else if (viewType == ViewType.VANDAAG) {
				activity.showFragment(VandaagViewFragment.newInstance(view.getId()), addToBackstack);
			} else if (viewType == ViewType.AGENDA) {
				activity.showFragment(AgendaViewFragment.newInstance(view.getId()), addToBackstack);
			} else if (viewType == ViewType.WEDSTRIJD) {
				activity.showFragment(WedstrijdViewFragment.newInstance(view.getId()), addToBackstack);
			} else if (viewType == ViewType.VACATURES) {
				activity.showFragment(VacatureListFragment.newInstance(view.getId()), addToBackstack);
			} else if (viewType == ViewType.VIEWS) {
				activity.showFragment(ViewsViewFragment.newInstance(view.getId()), addToBackstack);
			}
		}
	}
	
	public static void openNewsItem(NewsItem item, AppView view, ActivityHost activity, boolean addToBackstack) {
		// Same rule as for agenda items; only the label passed to the web view differs.
		if (!StringUtils.isEmpty(item.getContent()) && !StringUtils.isEmpty(item.getDescription())) {
			activity.showFragment(WebViewFragment.newInstanceWithItem(item.getUrl(), item.getId(), view.getId(), null, null, "NewsItem"), addToBackstack);
		} else {
			activity.showFragment(NewsDetailFragment.newInstance(view.getId(), item.getId()), addToBackstack);
		}
	}
	
	public static void openVacature(Vacature vacature, AppView view, ActivityHost activity, boolean addToBackstack) {
		// This fragment takes the vacature id first and the view id second, the reverse of the
		// other detail fragments here.
		activity.showFragment(VacatureDetailFragment.newInstance(vacature.getId(), view.getId()), addToBackstack);
	}
	
	public static void openVenue(Venue venue, ActivityHost activity, boolean addToBackstack) {
		// webOnly is false here, so only the venue's own flag can force the web page.
		openVenueView(venue, activity, addToBackstack, false);
	}
	
	public static void openVenueView(Venue venue, ActivityHost activity, boolean addToBackstack, boolean webOnly) {
		// The venue's parent view is found by matching its identifier; that view's type and
		// subview type decide what opens.
		AppView venueView = CityApp.getDaoSession().getAppViewDao().queryBuilder()
				.where(AppViewDao.Properties.Identifier.eq(venue.getViewIdentifier()))
				.unique();
		ViewType viewType = ViewType.parseViewType(venueView.getViewType());
		ViewType.SubviewType subviewType = ViewType.SubviewType.parseSubviewType(venueView.getSubviewType());
		// Only location views and the maps that hold venues (default and free/occupied) can open a
		// venue; any other view type opens nothing.
		if (viewType != null && (viewType == ViewType.LOCATIONS || viewType == ViewType.LOCATION || (viewType == ViewType.MAP && (subviewType == ViewType.SubviewType.FREE_OCCUPIED || subviewType == ViewType.SubviewType.DEFAULT)))) {
			// Either flag forces the web page ahead of any subview check; a cinema venue with
			// webOnly set still shows the web page.
			if (venue.getWebOnly() || webOnly) {
				activity.showFragment(WebViewFragment.newInstanceWithItem(venue.getUrl(), venue.getId(),
						venueView.getId(), null, null,
						"Venue"), addToBackstack);
			} else {
				// CINEMA can only reach here for LOCATIONS or LOCATION views, because MAP views
				// pass the check only with the FREE_OCCUPIED or DEFAULT subview.
				if (subviewType == ViewType.SubviewType.CINEMA) {
					activity.showFragment(CinemaFragment.newInstance(venue.getId()), addToBackstack);
				} else {
					activity.showFragment(VenueDetailFragment.newInstance(venue.getId()), addToBackstack);
				}
			}
		}
	}
	
}
