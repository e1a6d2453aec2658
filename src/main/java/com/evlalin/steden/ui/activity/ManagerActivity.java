/*
 * Hosts the app's single-screen navigation: a toolbar, a side drawer with the menu, a front
 * container for the home screen or the city chooser, a stacked content container, and a guide
 * overlay. Fragments drive navigation through the host interface this activity implements, and
 * every stack change goes back through onBackStackChanged to refresh the title, the up or drawer
 * indicator and the options menu. Content is fetched through ContentApi callbacks that check
 * isFinishing and show a no-internet dialog when the local store for that content is still empty.
 * The event bus registration made in onCreate is removed in onDestroy.
 */
package com.evlalin.steden.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.cityinformation.grancanaria.android.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.evlalin.steden.AppFlags;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.CityConfig;
import com.evlalin.steden.api.AppEvent;
import com.evlalin.steden.api.ContentApi;
import com.evlalin.steden.api.ContentApi.Callback;
import com.evlalin.steden.api.ValueState;
import com.evlalin.steden.api.ViewDataUtils;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.result.AlertResult;
import com.evlalin.steden.api.dto.result.RequiredApiDto;
import com.evlalin.steden.data.AppData;
import com.evlalin.steden.data.AppDataDao;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.AppViewDao;
import com.evlalin.steden.data.ContactData;
import com.evlalin.steden.data.LanguageAppData;
import com.evlalin.steden.service.InstanceIDListenerService;
import com.evlalin.steden.ui.ActivityHost;
import com.evlalin.steden.ui.fragment.BaseFragment;
import com.evlalin.steden.ui.fragment.CityChooseFragment;
import com.evlalin.steden.ui.fragment.GuideFragment;
import com.evlalin.steden.ui.fragment.HomeFragment;
import com.evlalin.steden.ui.fragment.SideMenuFragment;
import com.evlalin.steden.util.AppPrefs;
import com.evlalin.steden.util.Analytics;
import com.evlalin.steden.util.DatabaseHelper;
import com.evlalin.steden.util.LocationHelper;
import com.evlalin.steden.util.StringUtils;
import com.evlalin.steden.util.ViewNavigator;
import com.evlalin.steden.util.Version;
import com.evlalin.steden.util.rating.RatingPrompt;

import java.util.List;
import java.util.Locale;

/**
 * Fragments added under the "mainBackStack" name go into content_frame over the fragment in front;
 * with an empty back stack the front fragment is what the user sees.
 */
public class ManagerActivity extends AppCompatActivity implements FragmentManager
		.OnBackStackChangedListener, ActivityHost, LocationHelper.LocationCallback {

	private DrawerLayout drawer;

	private ActionBarDrawerToggle drawerToggle;

	private Toolbar toolbar;

	/**
	 * Shared callback for the alert fetch made in loadInitialData, so each city load re-posts the
	 * current alert state.
	 */
	private Callback<AlertResult> alertCallback = new Callback<AlertResult>() {

		@Override
		public void onResult(ValueState<AlertResult> value, long requestId) {
			// Only a successful result that carries an alert is posted; any other result posts a null
			// alert, which clears what listeners hold.
			if (value.isSuccess() && value.getValue().getAlert() != null) {
				CityApp.getEventBus().post(new AppEvent(AppEvent.EventType.ALERT_UPDATE, value.getValue()
						.getAlert()));
			} else {
				CityApp.getEventBus().post(new AppEvent(AppEvent.EventType.ALERT_UPDATE, null));
			}
		}
	};

	/**
	 * Acts only when both the "app" and "view" extras are non-empty; a push intent with just one
	 * of them is ignored.
	 */
	private void handleExtras(Bundle extras) {
		if (extras != null) {
			String appId = extras.getString("app");
			String viewId = extras.getString("view");
			if (StringUtils.isNotEmpty(appId) && StringUtils.isNotEmpty(viewId)) {
				openFromNotification(appId, viewId);
			}
		}
	}

	/**
	 * Starts the help, app info, cities, alert and language requests without waiting on each
	 * other; each callback checks only its own table, so one failed request does not hide data
	 * that another one stored.
	 */
	private void loadInitialData() {
		final CityConfig config = CityApp.getConfig();
		ContentApi.fetchHelp(new Callback<Void>() {
			@Override
			public void onResult(ValueState<Void> value, long requestId) {

			}
		}, config, Locale.getDefault().getLanguage());

		ContentApi.fetchAppInfo(new Callback<Void>() {
			@Override
			public void onResult(ValueState<Void> value, long requestId) {
				if (!isFinishing()) {
					// The no-internet dialog appears only when nothing is stored after a fetch that
					// was not canceled; stale local data is used silently.
					if (CityApp.getDaoSession().getAppViewDao().count() == 0 && !value.isCanceled()) {
						new AlertDialog.Builder(ManagerActivity.this).setMessage(R.string.no_internet)
								.setPositiveButton(android.R.string.ok, null).show();
					}
				}
			}
		}, config);
		ContentApi.fetchCities(new Callback<Void>() {
			@Override
			public void onResult(ValueState<Void> value, long requestId) {
				if (!isFinishing()) {
					if (CityApp.getDaoSession().getAppDataDao().count() == 0 && !value.isCanceled()) {
						new AlertDialog.Builder(ManagerActivity.this).setMessage(R.string.no_internet)
								.setPositiveButton(android.R.string.ok, null).show();
					}
				}
			}
		}, config, AppPrefs.getPreferredLanguage(this));
		ContentApi.fetchAlert(alertCallback, CityApp.getConfig());
		registerPushToken();

		ContentApi.fetchLanguages(new Callback<Void>() {
			@Override
			public void onResult(ValueState<Void> value, long requestId) {
				if (!isFinishing()) {
					if (CityApp.getDaoSession().getLanguageAppDataDao().count() == 0 && !value.isCanceled()) {
						new AlertDialog.Builder(ManagerActivity.this).setMessage(R.string.no_internet)
								.setPositiveButton(android.R.string.ok, null).show();
					}
				}
			}
		}, config);
	}

	/**
	 * Pops every content entry, leaving the front fragment showing with the drawer closed.
	 */
	@Override
	public void showContent() {
		clearMainBackStack();
		drawer.closeDrawers();
	}

	/**
	 * Action codes are 0 for the social profile, 1 for email, 2 for dialing and 3 for the website;
	 * any other value does nothing. The outer catch turns any launch failure, including a missing
	 * handler app, into a short toast.
	 */
	@Override
	public void openContactAction(int action, long contactId) {

		try {
			ContactData contactData = DatabaseHelper.getDaoSession(this).getContactDataDao().load(contactId);
			Intent i;

			if (contactData == null) {
				Toast.makeText(this, R.string.contact_details_not_loaded_yet, Toast.LENGTH_SHORT).show();
				return;
			}

			// twitter
			if (action == 0) {
				try {
					// getPackageInfo throws when the package is not installed, so control falls to
					// the web profile URL instead of the app deep link.
					getPackageManager().getPackageInfo("com.twitter.android", 0);
					i = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + contactData
							.getTwitterHandle()));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} catch (Exception e1) {
					i = new Intent(Intent.ACTION_VIEW, Uri.parse(contactData.getTwitterUrl()));
				}
				startActivity(i);
			} else if (action == 1) {
				i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				// EXTRA_EMAIL expects an array of addresses, hence the one-element array.
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{contactData.getEmail()});
				startActivity(Intent.createChooser(i, getResources().getString(R.string.send_email)));
			} else if (action == 2) {
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					// Uri.encode escapes characters such as spaces or "+" in the stored number so
					// the tel: URI parses as one number.
					intent.setData(Uri.parse("tel:" + Uri.encode(contactData.getPhone())));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					// A dial failure gets its own warning rather than the outer generic error
					// toast.
					Toast.makeText(this, R.string.non_phone_device_warning, Toast.LENGTH_LONG).show();
				}
			}
			else if (action == 3){
				String website = contactData.getWebsite();
				i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(website));
				startActivity(i);
			}


		} catch (Exception e) {
			Toast.makeText(this, R.string.intent_error_notification, Toast.LENGTH_SHORT).show();
		}


	}

	@Override
	public void onLocationReceived(Location location) {

	}

	/**
	 * With clearCurrent every content entry is popped first, so the new fragment becomes the only
	 * entry; either way it is added, not replaced, over content_frame under a single back stack
	 * entry. The custom animations slide it in from the right on entry and out to the right on
	 * pop.
	 */
	@Override
	public void showFragment(Fragment fragment, boolean clearCurrent) {
		if (clearCurrent) {
			clearMainBackStack();
		}

		// now show the fragment
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_from_right, 0, 0, R.anim.slide_out_to_right);
		if (clearCurrent) {
			ft.add(R.id.content_frame, fragment);
			ft.addToBackStack("mainBackStack");
			// and show the fragment
			ft.commit();

			// show the content too
			drawer.closeDrawers();
		} else {
			ft.addToBackStack("mainBackStack");
			ft.add(R.id.content_frame, fragment);
			ft.commit();
			drawer.closeDrawers();
		}
	}

	/**
	 * After the home screen is shown, this picks a language for the city: the entry matching the
	 * preferred language, otherwise the one flagged default, otherwise the first. For example,
	 * with en, es (default) and de stored, a preferred "de" picks de, "fr" picks es, and with no
	 * default flag "fr" picks en. The chosen entry's identifier is saved as the city before
	 * loadInitialData runs.
	 */
	@Override
	public void openCity(String identifier) {
		CityApp.getInstance().selectApp(identifier, true);
		drawer.closeDrawers();
		// now we set the fragment to home
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.front, HomeFragment.newInstance());
		ft.commit();
		// pop back stack with front fragment
		getSupportFragmentManager().popBackStackImmediate();
		updateNavigation();
		onBackStackChanged();
		Callback<Void> fetchCallback = new Callback<Void>() {
			@Override
			public void onResult(ValueState<Void> value, long requestId) {
				if (!isFinishing()) {
					List<LanguageAppData> languageAppDataList = CityApp.getDaoSession().getLanguageAppDataDao().loadAll();

					if (languageAppDataList.size() == 0 && !value.isCanceled()) {
						new AlertDialog.Builder(ManagerActivity.this).setMessage(R.string.no_internet)
								.setPositiveButton(android.R.string.ok, null).show();
					} else if (languageAppDataList.size() != 0) {

						String language = AppPrefs.getPreferredLanguage(ManagerActivity.this);

						LanguageAppData defaultLanguageAppData = languageAppDataList.get(0);

						for (LanguageAppData languageAppData : languageAppDataList) {
							if (languageAppData.getIsDefault()) {
								defaultLanguageAppData = languageAppData;
								break;
							}
						}

						LanguageAppData chosenLanguageAppData = defaultLanguageAppData;

						for (LanguageAppData languageAppData : languageAppDataList) {
							if (languageAppData.getLanguage().equalsIgnoreCase(language)) {
								chosenLanguageAppData = languageAppData;
								break;
							}
						}

						AppPrefs.saveChosenCity(chosenLanguageAppData.getIdentifier(), ManagerActivity.this);
						loadInitialData();
					} else {
						openApp(identifier);
					}
				}
			}
		};
		ContentApi.fetchLanguages(fetchCallback, CityApp.getConfig());
	}


	/**
	 * The runnables are declared in reverse order of use and only checkAppForView is run. A view
	 * already stored opens at once; otherwise a stored app is opened and its info refetched;
	 * otherwise the cities are fetched first. If the app is still unknown after that, nothing
	 * opens.
	 */
	public void openFromNotification(final String identifier, final String viewIdentifier) {

		// Looks the view up again at run time, so it sees anything stored by a fetch that ran
		// before it; a view that is still missing is silently skipped.
		final Runnable openView = new Runnable() {

			@Override
			public void run() {
				if (!isFinishing()) {
					AppView view = CityApp.getDaoSession().getAppViewDao().queryBuilder().where(AppViewDao.Properties.Identifier
							.eq(viewIdentifier)).unique();
					if (view != null) {
						ViewNavigator.openAppView(view, ManagerActivity.this, true);
					}
				}
			}
		};

		final Runnable openOrFetchView = new Runnable() {

			@Override
			public void run() {
				ContentApi.fetchAppInfo(new Callback<Void>() {

					@Override
					public void onResult(ValueState<Void> value, long requestId) {
						// The view is opened after the app info request finishes, whatever the
						// outcome; openView then decides from what is stored.
						if (!isFinishing() && CityApp.getDaoSession().getAppViewDao().count() >= 0) {
							openView.run();
						}
					}
				}, CityApp.getConfig());
			}
		};

		final Runnable lookupApplicationAndOpen = new Runnable() {
			@Override
			public void run() {
				// check for apps and then open
				ContentApi.fetchCities(new Callback<Void>() {

					@Override
					public void onResult(ValueState<Void> value, long requestId) {
						// Needs at least one stored app and a row for this exact identifier before
						// it opens anything.
						if (!isFinishing() && CityApp.getDaoSession().getAppDataDao().count() > 0) {
							AppData app = CityApp.getDaoSession().getAppDataDao().queryBuilder().where(AppDataDao.Properties
									.Identifier.eq(identifier)).unique();
							if (app != null) {
								openApp(app.getIdentifier());
								openOrFetchView.run();
							}
						}
					}
				}, CityApp.getConfig(), AppPrefs.getPreferredLanguage(ManagerActivity.this));
			}
		};

		final Runnable checkAppForView = new Runnable() {
			@Override
			public void run() {
				AppView viewToOpen = CityApp.getDaoSession().getAppViewDao().queryBuilder().where
						(AppViewDao.Properties.Identifier.eq(viewIdentifier)).unique();
				if (viewToOpen != null) {
					openView.run();
				} else {
					AppData applicationData = CityApp.getDaoSession().getAppDataDao().queryBuilder().where
							(AppDataDao.Properties.Identifier.eq(identifier)).unique();
					if (applicationData != null) {
						openApp(applicationData.getIdentifier());
						openOrFetchView.run();
					} else {
						lookupApplicationAndOpen.run();
					}
				}
			}
		};

		checkAppForView.run();
	}


	/**
	 * Matches the container the user actually sees: front while the back stack is empty, otherwise
	 * the top fragment in content_frame.
	 */
	@Override
	public boolean isFragmentShown(Fragment fragment) {
		if (fragment == null) {
			return false;
		}
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			Fragment front = getSupportFragmentManager().findFragmentById(R.id.front);
			return fragment.equals(front);
		} else {
			Fragment front = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			return fragment.equals(front);
		}
	}

	@Override
	public Toolbar getToolbar() {
		return toolbar;
	}

	/**
	 * Unlike openCity, this saves the given identifier directly, unlocks the drawer, and starts
	 * loadInitialData without waiting for the language list.
	 */
	@Override
	public void openApp(String identifier) {

		CityApp.getInstance().selectApp(identifier, true);
		AppPrefs.saveChosenCity(identifier, this);

		// now we set the fragment to home
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.front, HomeFragment.newInstance());
		ft.commit();
		// pop back stack with front fragment
		getSupportFragmentManager().popBackStackImmediate();

		updateNavigation();

		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		onBackStackChanged();

		loadInitialData();


	}

	@Override
	public void goBack() {
		// Asynchronous pop; the listener registered in onCreate refreshes the bar once it
		// completes.
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void showGuide() {
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.guide_frame, GuideFragment.newInstance());
		t.commit();
		// Running the transaction now lets updateNavigation find the guide fragment and lock the
		// drawer closed.
		getSupportFragmentManager().executePendingTransactions();
		updateNavigation();
	}

	/**
	 * Does nothing unless the guide is showing. Saving the tutorial version keeps onCreate from
	 * showing the guide again until the current tutorial version changes.
	 */
	@Override
	public void closeGuide() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.guide_frame);
		if (fragment instanceof GuideFragment) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
			getSupportFragmentManager().executePendingTransactions();
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			onBackStackChanged();
			AppPrefs.saveTutorialVersion();
		}
	}

	public void clearMainBackStack() {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, whatever its name.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * Skipped when there is no config, when the app identifier is "cityapp", or when the Play
	 * services check fails. The token is read on the app executor rather than the main thread.
	 * Errors are only printed and the register result is ignored. It runs from onCreate and again
	 * from loadInitialData, so the same token can be sent more than once.
	 */
	public void registerPushToken() {

		// first check configuration for push and google play services
		final CityConfig config = CityApp.getConfig();
		if (config != null && !config.getAppIdentifier().equals("cityapp")) {

			if (InstanceIDListenerService.checkPlayServices(this)) {

				CityApp.getInstance().getExecutor().execute(new Runnable() {

					@Override
					public void run() {

						FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
						try {

							String token = instanceId.getToken();

							CityApp.log("Token for grancanaria is " + token);

							if (StringUtils.isNotEmpty(token)) {

								Callback<Result> callback = new Callback<Result>() {

									@Override
									public void onResult(ValueState<Result> result, long requestId) {
									}
								};

								ContentApi.registerPush(callback, token, config);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

		}
	}


	/**
	 * Three states: with the chooser or the guide visible the up button and drawer indicator are
	 * hidden and the drawer is locked closed; with an empty back stack the drawer indicator shows;
	 * with entries the up arrow replaces it. The drawer is never unlocked here, so openApp and
	 * closeGuide unlock it themselves.
	 */
	public void updateNavigation() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.front);
		Fragment guideFragment = getSupportFragmentManager().findFragmentById(R.id.guide_frame);
		if ((fragment instanceof CityChooseFragment) || (guideFragment instanceof GuideFragment)) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			drawerToggle.setDrawerIndicatorEnabled(false);
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		} else {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			drawerToggle.setDrawerIndicatorEnabled(true);
			// if there is a back stack, we should force showing the back button
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				drawerToggle.setDrawerIndicatorEnabled(true);
			} else {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				drawerToggle.setDrawerIndicatorEnabled(false);
			}
		}
	}

	/**
	 * Falls back to the app name when ViewDataUtils has no current name, and resets the subtitle
	 * and the black-on-white colors that a fragment may have changed.
	 */
	public void updateTitle() {
		String title = ViewDataUtils.getCurrentName();
		if (title != null) {
			getSupportActionBar().setTitle(title);
		} else {
			getSupportActionBar().setTitle(R.string.app_name);
		}
		getSupportActionBar().setSubtitle("");
		toolbar.setTitleTextColor(Color.BLACK);
		toolbar.setSubtitleTextColor(Color.BLACK);
		toolbar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		toolbar.post(new Runnable() {

			@Override
			public void run() {

			}
		});
	}

	@Override
	public void onLocationError() {

	}

	/**
	 * Delivered through the event bus registered in onCreate; both event types refresh the bar and
	 * navigation, and a city change also clears the primary analytics tracker.
	 */
	@Subscribe
	public void onApiNotification(AppEvent event) {
		if (event.getType() == AppEvent.EventType.CITY_CHOSEN) {
			Analytics.clearPrimaryTracker();
			onBackStackChanged();
		} else if (event.getType() == AppEvent.EventType.CONFIG_UPDATED) {
			onBackStackChanged();
		}
	}

	/**
	 * An open drawer takes the press first; after that a BaseFragment on top may consume it before
	 * the default pop or finish.
	 */
	@Override
	public void onBackPressed() {
		if (drawer.isDrawerOpen(Gravity.START)) { // side drawer is open
			drawer.closeDrawers();
		} else { // main content is open
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			// A BaseFragment that handles the back press itself keeps the stack from being popped.
			if (!(fragment instanceof BaseFragment) || !((BaseFragment) fragment).onBackPressed()) {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Chooses the fragment that owns the bar: the top of content_frame when entries exist, else
	 * the front fragment, else the side menu. A BaseFragment sets up its own bar, while any other
	 * fragment gets the default title. Besides the listener calls, it is also called by hand after
	 * transactions that do not change the stack.
	 */
	@Override
	public void onBackStackChanged() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

		if (fragment == null || getSupportFragmentManager().getBackStackEntryCount() == 0) {
			fragment = getSupportFragmentManager().findFragmentById(R.id.front);
		}

		if (fragment == null) {
			fragment = getSupportFragmentManager().findFragmentById(R.id.left_drawer);
		}

		if (fragment instanceof BaseFragment) {
			((BaseFragment) fragment).showActionBar();
		} else {
			updateTitle();
		}

		// ensure that the correct navigation options item is shown
		updateNavigation();
		invalidateOptionsMenu();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The drawer toggle has to be told about the new configuration so its indicator stays in
		// step with the drawer.
		drawerToggle.onConfigurationChanged(newConfig);
		updateNavigation();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CityApp.getInstance().initialize();
		super.onCreate(savedInstanceState);
		// onResume and onPause use the cookie sync manager, which must be created first.
		CookieSyncManager.createInstance(this);
		Display display = getWindowManager().getDefaultDisplay();
		// Saves the display width and height in preferences so other code can read them without a
		// view.
		AppPrefs.saveDisplaySize(display.getWidth(), display.getHeight(), getApplicationContext());
		setContentView(R.layout.activity_manager);
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(toolbar);
		updateTitle();
		CityApp.getEventBus().register(this);

		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.left_drawer, SideMenuFragment.newInstance());
		t.commit();
		// Executed at once so the side menu is in place before the fragment count check below.
		getSupportFragmentManager().executePendingTransactions();

		registerPushToken();

		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.app_name,
				R.string.app_name) {

			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();
			}

			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				return super.onOptionsItemSelected(item);
			}
		};
		drawer.setDrawerListener(drawerToggle);

		getSupportActionBar().setDisplayShowTitleEnabled(true);

		// At most one fragment, normally just the side menu, means nothing was restored, so a
		// fresh home fragment is put in front.
		if (getSupportFragmentManager().getFragments().size() <= 1) {
			// show the home fragment by default
			clearMainBackStack();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.front, HomeFragment.newInstance());
			ft.commit();
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportFragmentManager().addOnBackStackChangedListener(this);

		// do the rating boolean
		if (!AppPrefs.getBooleanPref("cityApp.userHasRated", false, this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(String.format(getString(R.string.rate_title), getString(R.string.app_name)))
					.setMessage(String.format(getString(R.string.rate_message), getString(R.string.app_name)))
					.setPositiveButton(R.string.rate_positive, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppPrefs.saveBooleanPref("cityApp.userHasRated", true, ManagerActivity.this);
						}
					}).setNegativeButton(R.string.rate_negative, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppPrefs.saveBooleanPref("cityApp.userHasRated", true, ManagerActivity.this);
						}
					}).setNeutralButton(R.string.rate_neutral, null);
			new RatingPrompt(this)
					.setDialogBuilder(builder)
					.setLaunchTimes(10L)
					.setDaysUntilPrompt(10L)
					.show();
		}

		CityApp.loadConfig();

		// check if needs to show city choose
		if (!AppFlags.showCityChooser || CityApp.getChosenApp() != null) {
			CityConfig config = CityApp.getConfig();
			String identifier = AppPrefs.getChosenCityIdentifier(this);
			if (identifier == null || !identifier.equals(config.getAppIdentifier())) {
				openCity(config.getAppIdentifier());
			}
		} else {
			CityChooseFragment fragment = CityChooseFragment.newInstance();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.front, fragment);
			ft.commit();
			final CityConfig config = CityApp.getConfig();
			Callback<Void> applicationCallback = new Callback<Void>() {
				@Override
				public void onResult(ValueState<Void> value, long requestId) {
					if (!isFinishing()) {
						if (CityApp.getDaoSession().getAppDataDao().count() == 0 && !value.isCanceled()) {
							new AlertDialog.Builder(ManagerActivity.this).setMessage(R.string.no_internet)
									.setPositiveButton(android.R.string.ok, null).show();
						}
					}
				}
			};

			ContentApi.fetchCities(applicationCallback, config, AppPrefs.getPreferredLanguage(this));

			ContentApi.fetchHelp(new Callback<Void>() {

				@Override
				public void onResult(ValueState<Void> value, long requestId) {

				}
			}, config, Locale.getDefault().getLanguage());
		}

		// if show the guide, show the guide fragment
		if (AppPrefs.getTutorialVersion() != CityApp.getCurrentTutorialVersion()) {
			showGuide();
		}

		// Pending transactions are executed so navigation and the title see the final fragments;
		// onBackStackChanged is posted again to rerun once the toolbar has been laid out.
		getSupportFragmentManager().executePendingTransactions();

		updateNavigation();

		getSupportFragmentManager().executePendingTransactions();

		onBackStackChanged();

		toolbar.post(new Runnable() {

			@Override
			public void run() {
				onBackStackChanged();
			}
		});

		// The extras are removed after use so a recreated activity that gets the same intent does
		// not open the notified view again.
		handleExtras(getIntent().getExtras());
		getIntent().removeExtra("app");
		getIntent().removeExtra("view");

		Callback<RequiredApiDto> requiredApiCallback = new Callback<RequiredApiDto>() {
			@Override
			public void onResult(ValueState<RequiredApiDto> value, long requestId) {
				if (!isFinishing() && value.getValue() != null) {
					final RequiredApiDto requiredApiDto = value.getValue();
					if (requiredApiDto.getVersion() != null && requiredApiDto.getUrl() != null) {
						// split("-")[0] keeps only the part before a hyphen, so "5.9.2-beta" would
						// compare as "5.9.2"; this literal has no hyphen and stays whole.
						Version appVersion = new Version("5.9.2".split("-")[0]);
						Version requiredVersion = new Version(requiredApiDto.getVersion());
						// A negative compareVersion result means the installed version is lower
						// than the server's required version, which triggers the update prompt.
						if (appVersion.compareVersion(requiredVersion) < 0) {
							// show alert to update the app
							new AlertDialog.Builder(ManagerActivity.this)
									.setTitle(getString(R.string.update_app_title))
									.setMessage(getString(R.string.update_app_message, getString(R.string.app_name)))
									.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											try {
												Intent intent = new Intent(Intent.ACTION_VIEW);
												intent.setData(Uri.parse(requiredApiDto.getUrl()));
												startActivity(intent);
											} catch (Exception e) {
												e.printStackTrace();
												final String appPackageName = getPackageName();
												try {
													startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
															("market://details?id=" + appPackageName)));
												} catch (ActivityNotFoundException anfe) {
													startActivity(new Intent(Intent.ACTION_VIEW,
															Uri.parse("https://play" +
																	".google.com/store/apps/details?id=" +
																	appPackageName)));
												}
											}
										}
									})
									.setNegativeButton(android.R.string.no, null)
									.show();
						}
					}
				}
			}
		};

		// Uses getCityConfig(false) rather than the config of the chosen city.
		ContentApi.fetchRequiredApi(requiredApiCallback, CityApp.getCityConfig(false));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing the menu means this activity adds no options items of its own.
		menu.clear();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate so the bus does not keep posting to a
		// destroyed activity.
		CityApp.getEventBus().unregister(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		CityApp.log("onNewIntent " + intent.toString());
		// A reused activity receives notification extras here and handles them the same way as in
		// onCreate.
		handleExtras(intent.getExtras());
		getIntent().removeExtra("app");
		getIntent().removeExtra("view");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home press while the drawer indicator is shown; when the up
		// arrow is shown instead, the press goes to onBackPressed.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		// back button at top
		if (item.getItemId() == android.R.id.home) {
			this.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with startSync in onResume; both need the instance created in onCreate.
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the indicator with the drawer state after any restore done in onCreate.
		drawerToggle.syncState();
	}

	@Override
	public void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
		// Posted so the refresh runs after resume and any pending fragment work, when the visible
		// fragment is settled.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onBackStackChanged();
			}
		});
	}

}
