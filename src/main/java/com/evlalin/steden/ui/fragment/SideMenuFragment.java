/*
 * Builds and shows the side navigation menu, then routes taps on it. buildMenu does its database
 * and preference reads on the app executor. It filters and sorts the top-level app views and
 * assembles one mixed list of home buttons, 30 dp spacers and views. It then posts to the main
 * thread to hide the spinner, attach the click listeners and hand the list to the adapter. The
 * menu is built in onCreateView and rebuilt on city, language, help or config events while the
 * view exists. Taps are dispatched by item type and, for buttons, by their integer ids.
 */
package com.evlalin.steden.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.AppFlags;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.CityConfig;
import com.evlalin.steden.api.AppEvent;
import com.evlalin.steden.api.ViewDataUtils;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.AppViewDao;
import com.evlalin.steden.data.HelpItemDao;
import com.evlalin.steden.data.LanguageAppData;
import com.evlalin.steden.data.LanguageAppDataDao;
import com.evlalin.steden.ui.adapter.MasterAdapter;
import com.evlalin.steden.util.AdGroupHelper;
import com.evlalin.steden.util.AppPrefs;
import com.evlalin.steden.util.DatabaseHelper;
import com.evlalin.steden.util.DisplayUtils;
import com.evlalin.steden.util.LocaleUtils;
import com.evlalin.steden.util.StringUtils;
import com.evlalin.steden.util.ViewNavigator;
import com.evlalin.steden.util.ViewType;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Fragment that shows the side menu with the navigation buttons and the available app views
 *
 */


public class SideMenuFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    @Bind(R.id.list)
    protected ListView list;
    @Bind(com.google.android.gms.R.id.loading_indicator)
    protected ProgressBar loadingIndicator;

    /**
     * Kept on the fragment rather than the view, so it survives view recreation and onCreateView
     * can reattach it to the new list before the next build finishes.
     */
    private MasterAdapter adapter;


    /**
     * Creates a new instance of the side menu
     *
     * @return Instantiated fragment
     */
    public static SideMenuFragment newInstance() {

        // An empty bundle is still set, so getArguments returns a bundle rather than null.
        Bundle result = new Bundle();
        SideMenuFragment fragment = new SideMenuFragment();

        fragment.setArguments(result);

        return fragment;
    }



    /**
     * The background task calls getContext and getString, so the fragment must still be attached
     * when it runs; the two main-thread posts re-check the bound views before touching them.
     */
    public void buildMenu(){
        CityApp.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                // Left untyped because it mixes HomeButton objects, Space views and AppView rows;
                // the adapter and the click handlers tell them apart by type.
                final List homeButtons = new LinkedList();

                // Keeps only active views that are not home-only and have no parent view, that is,
                // the top-level menu candidates.
                List<AppView> appViews = DatabaseHelper.getDaoSession(getContext()).getAppViewDao().queryBuilder()
                        .where(AppViewDao.Properties.ViewIsActive.eq(true))
                        .where(AppViewDao.Properties.OnlyOnHome.eq(false))
                        .where(AppViewDao.Properties.IsChildViewOf.isNull())
                        .list();
                long languageCount = CityApp.getDaoSession().getLanguageAppDataDao().count();

                // With zero or one stored language app there is nothing to switch to, so the
                // language button is added only when the count is at least 2.
                boolean showLanguageSwitcher = languageCount > 1;

                List<AppView> menuViews = new LinkedList<>();
                for (AppView appView : appViews) {

                    // A view reached through another view's link is left out, and so is any view
                    // type that ViewType does not support.
                    boolean isLinkedByOtherView = AdGroupHelper.hasViewLink(appView.getIdentifier());
                    if (ViewType.isSupportedView(appView) && !isLinkedByOtherView) {
                        menuViews.add(appView);
                    }
                }

                // Sorts by name with null names last. For example, "Beach", null and "Art" end up
                // as "Art", "Beach", null. compareTo is case-sensitive, so "Zoo" sorts before
                // "art".
                Collections.sort(menuViews, new Comparator<AppView>() {
                    @Override
                    public int compare(AppView appView, AppView other) {
                        if (appView.getName() == null && other.getName() == null) {
                            return 0;
                        } else if (appView.getName() == null) {
                            return 1;
                        } else if (other.getName() == null) {
                            return -1;
                        }
                        return appView.getName().compareTo(other.getName());
                    }
                });
                // The spinner is hidden only when at least one view passed the filter; with none
                // it keeps spinning, though the buttons still appear.
                final boolean hideProgressIndicator = !menuViews.isEmpty();

                // View changes must happen on the main thread. The null check skips them if the
                // view was unbound before this runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if (loadingIndicator != null) {

                            if (hideProgressIndicator) {
                                loadingIndicator.setVisibility(View.GONE);
                            }
                            // The listeners are attached whether or not the spinner was hidden.
                            list.setOnItemClickListener(SideMenuFragment.this);
                            list.setOnItemLongClickListener(SideMenuFragment.this);
                        }
                    }
                });


                // Each button's getId is what onItemClick and onItemLongClick switch on, so these
                // numbers must stay in step with those handlers: 1 home, 2 settings, 3 info, 4
                // change city, 5 language, 6 back to city, 7 guide, 8 share. The home button is
                // always first.
                homeButtons.add(new MasterAdapter.HomeButtonAdapter.HomeButton() {
                    @Override
                    public int getId() {
                        return 1;
                    }

                    @Override
                    public int getIconResource() {
                        return R.drawable.icon_home;
                    }

                    @Override
                    public String getTitle() {
                        return getString(R.string.home) + "\n ";
                    }

                    @Override
                    public String getIconUrl() {
                        return null;
                    }
                });

                // Stays false in debug mode, or when there is no config or no chosen city.
                // Otherwise it becomes true when the current language's identifier has no
                // LanguageAppData row, and that adds the back-to-city button.
                boolean isChildCity = false;
                if (!AppFlags.debugMode) {
                    CityConfig cityConfig = CityApp.getConfig();
                    String chosenIdentifier = AppPrefs.getChosenCityIdentifier(CityApp.getInstance());

                    if (cityConfig != null && chosenIdentifier != null) {

                        String currentIdentifier = CityApp.getCurrentLanguage(false).getIdentifier();
                        isChildCity = CityApp.getDaoSession().getLanguageAppDataDao().queryBuilder()
                                .where(LanguageAppDataDao.Properties.Identifier.eq(currentIdentifier))
                                .unique() == null;
                    }
                }

                if (showLanguageSwitcher) {
                    homeButtons.add(new MasterAdapter.HomeButtonAdapter.HomeButton() {
                        @Override
                        public int getId() {
                            return 5;
                        }

                        @Override
                        public int getIconResource() {
                            // Resolved each time the adapter asks for the icon, so it follows the
                            // city chosen at that moment. It falls back to the generic language
                            // icon when nothing is chosen or no row matches.
                            String chosenIdentifier = AppPrefs.getChosenCityIdentifier(getContext());
                            if (chosenIdentifier != null) {
                                LanguageAppData languageApp = CityApp.getDaoSession().getLanguageAppDataDao()
                                        .queryBuilder()
                                        .where(LanguageAppDataDao.Properties.Identifier.eq(chosenIdentifier))
                                        .unique();
                                if (languageApp != null) {
                                    return LocaleUtils.getDrawableId(languageApp.getLanguage(), R.drawable.icon_language);
                                }
                            }
                            return R.drawable.icon_language;
                        }

                        @Override
                        public String getTitle() {
                            return getString(R.string.set_language);
                        }

                        @Override
                        public String getIconUrl() {
                            return null;
                        }
                    });
                }

                // The settings button appears only when the preference allows changing views.
                if (AppPrefs.canChangeViews(getContext())) {
                    homeButtons.add(new MasterAdapter.HomeButtonAdapter.HomeButton() {
                        @Override
                        public int getId() {
                            return 2;
                        }

                        @Override
                        public int getIconResource() {
                            return R.drawable.ic_menu_white_24dp;
                        }

                        @Override
                        public String getTitle() {
                            return getString(R.string.settings);
                        }

                        @Override
                        public String getIconUrl() {
                            return null;
                        }
                    });
                }

                // Change city is always present, so the button block has at least the home and
                // change-city entries.
                homeButtons.add(new MasterAdapter.HomeButtonAdapter.HomeButton() {
                    @Override
                    public int getId() {
                        return 4;
                    }

                    @Override
                    public int getIconResource() {
                        return R.drawable.ci_logo;
                    }

                    @Override
                    public String getTitle() {
                        return getString(R.string.change_city);
                    }

                    @Override
                    public String getIconUrl() {
                        return null;
                    }
                });
                if (isChildCity) {
                    homeButtons.add(new MasterAdapter.HomeButtonAdapter.HomeButton() {
                        @Override
                        public int getId() {
                            return 6;
                        }

                        @Override
                        public int getIconResource() {
                            return R.drawable.icon_backto;
                        }

                        @Override
                        public String getTitle() {
                            return getString(R.string.back_to_city, ViewDataUtils.getAppName()) + "\n ";
                        }

                        @Override
                        public String getIconUrl() {
                            return null;
                        }
                    });
                }

                // The guide button is added only when there is at least one help item not flagged
                // as did-you-know.
                long helpItems = CityApp.getDaoSession().getHelpItemDao().queryBuilder().where(HelpItemDao.Properties.DidYouKnow.eq(false)).orderAsc(HelpItemDao.Properties.Order).count();
                if (helpItems > 0) {
                    homeButtons.add(new MasterAdapter.HomeButtonAdapter.HomeButton() {
                        @Override
                        public int getId() {
                            return 7;
                        }

                        @Override
                        public int getIconResource() {
                            return R.drawable.ic_help_outline_white_24dp;
                        }

                        @Override
                        public String getTitle() {
                            return getString(R.string.guide_menu_title);
                        }

                        @Override
                        public String getIconUrl() {
                            return null;
                        }
                    });
                }

                // Two 30 dp spacers wrap the sorted views, giving the order: leading buttons,
                // spacer, views, spacer, then the optional info and share buttons.
                Space space = new Space(getContext());
                space.setMinimumHeight(DisplayUtils.dpToPx(getContext(), 30.0F));
                homeButtons.add(space);
                homeButtons.addAll(menuViews);

                Space lowerSpace = new Space(getContext());
                lowerSpace.setMinimumHeight(DisplayUtils.dpToPx(getContext(), 30.0F));


                homeButtons.add(lowerSpace);

                // Add the info button
                if (!AppPrefs.getPrefs(getContext()).getString("cityApp.InfoText", "").trim().isEmpty()) {
                    // Added only when the stored info text has something besides whitespace; a
                    // missing preference reads as an empty string and hides the button.
                    homeButtons.add(new MasterAdapter.HomeButtonAdapter.HomeButton() {
                        @Override
                        public int getId() {
                            return 3;
                        }

                        @Override
                        public int getIconResource() {
                            return R.drawable.icon_info;
                        }

                        @Override
                        public String getTitle() {
                            return getString(R.string.info);
                        }

                        @Override
                        public String getIconUrl() {
                            return null;
                        }
                    });
                }

                // The share button appears only when a one-link URL is stored. The same preference
                // supplies the shared text on click.
                if (StringUtils.isNotEmpty(AppPrefs.getStringPref("cityApp.oneLinkUrl", null, getContext()))) {
                    homeButtons.add(new MasterAdapter.HomeButtonAdapter.HomeButton() {
                        @Override
                        public int getId() {
                            return 8;
                        }

                        @Override
                        public int getIconResource() {
                            return R.drawable.ic_share_white_24dp;
                        }

                        @Override
                        public String getTitle() {
                            return getString(R.string.share_this_app);
                        }

                        @Override
                        public String getIconUrl() {
                            return null;
                        }
                    });
                }

                // Set the items in the UI
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view is gone by now, the built list is dropped. Otherwise the
                        // adapter is created on the first build and only gets new items on later
                        // builds.
                        if (list != null) {
                            if (adapter == null) {
                                adapter = new MasterAdapter(getContext(), getAppView(), homeButtons, new MasterAdapter.AppViewAdapter(), new MasterAdapter.HomeButtonAdapter());
                                list.setAdapter(adapter);
                                adapter.setItems(homeButtons);
                                adapter.notifyDataSetChanged();

                            } else {
                                adapter.setItems(homeButtons);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.app_name);
    }

    /**
     * Every AppEvent posted on the bus arrives here, but only city, language, help and config
     * changes rebuild the menu; all other types are ignored.
     */
    @Subscribe
    public void onApiNotification(AppEvent apiNotification) {
        if (apiNotification.getType() == AppEvent.EventType.CITY_CHOSEN || apiNotification.getType() == AppEvent.EventType.LANGUAGE_UPDATE || apiNotification.getType() == AppEvent.EventType.HELP_UPDATED || apiNotification.getType() == AppEvent.EventType.CONFIG_UPDATED) {
            buildMenu();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Registration is tied to the view's lifetime and matched by the unregister in
        // onDestroyView, so rebuilds are triggered only while a view exists.
        CityApp.getEventBus().register(this);

        setColors("#FFFFFF", "#000000");

        ButterKnife.bind(this, view);

        // Reattaching a retained adapter shows the previous menu right away while buildMenu
        // refreshes it in the background.
        if (adapter != null) {
            list.setAdapter(adapter);
        }

        buildMenu();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before unbinding stops new rebuilds from being triggered once the views
        // are about to be cleared.
        CityApp.getEventBus().unregister(this);
        ButterKnife.unbind(this);
        super.onDestroyView();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's mixed list; any item that is neither an AppView nor a
        // HomeButton is ignored.
        Object o = adapter.getItem(position);

        if (o instanceof AppView) {

            ViewNavigator.openAppView((AppView) o, getManagerCallbacks(), true);

        } else if (o instanceof MasterAdapter.HomeButtonAdapter.HomeButton) {

            MasterAdapter.HomeButtonAdapter.HomeButton homeButton = (MasterAdapter.HomeButtonAdapter.HomeButton) o;
            if (homeButton.getId() == 1) {
                getManagerCallbacks().showContent();
            } else if (homeButton.getId() == 6) {
                // Reopens the city under the current language identifier, the same identifier that
                // had no LanguageAppData row when this button was added.
                getManagerCallbacks().openCity(CityApp.getCurrentLanguage(false).getIdentifier());
            } else if (homeButton.getId() == 5) {
                getManagerCallbacks().showFragment(LanguageFragment.newInstance(), true);
            } else if (homeButton.getId() == 7) {
                getManagerCallbacks().showGuide();
            } else if (homeButton.getId() == 4) {
                getManagerCallbacks().showFragment(CityChooseFragment.newInstance(), true);
            } else if (homeButton.getId() == 3) {
                getManagerCallbacks().showFragment(InfoFragment.newInstance(), true);
            } else if (homeButton.getId() == 2) {
                getManagerCallbacks().showFragment(SettingsFragment.newInstance(), true);
            } else if (homeButton.getId() == 8) {
                // The link is read again at click time and sent as plain text through the system
                // chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, AppPrefs.getStringPref("cityApp.oneLinkUrl", null, getContext()));

                startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
            }

        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // Only a long press on the home button is consumed. For any other item false is returned
        // and the long press is left unhandled.
        boolean result = false;
        Object o = adapter.getItem(position);

        if (o instanceof MasterAdapter.HomeButtonAdapter.HomeButton) {

            MasterAdapter.HomeButtonAdapter.HomeButton homeButton = (MasterAdapter.HomeButtonAdapter.HomeButton) o;

            if (homeButton.getId() == 1) {
                // Shows a fixed build description as a long toast.
                Toast.makeText(getContext(), "5.9.2-5bf3b4c, built on 2016-12-02 16:02:47", Toast.LENGTH_LONG).show();
                result = true;
            }
        }

        return result;
    }
}
