/*
 * Keeps an optional item and an AppView for a fragment, and derives from them the action bar
 * title, subtitle, info text, video id and colors. Each setter stores its value and then calls
 * updateActionBar. updateActionBar writes the title and subtitle to the host's support action bar,
 * then applyColors tints the toolbar, status bar and task entry; onResume repeats this through
 * showActionBar. A custom title or subtitle wins over the item, and an item wins over the AppView.
 * While the host reports this fragment as shown, the options menu gets an Info item when info text
 * or a video id exists and a Share item when sharing is enabled; choosing Info opens
 * InfoDialogFragment. playVideo embeds a YouTube player in R.id.youtube_video and pauses it when
 * the scroll view scrolls.
 */
package com.evlalin.steden.ui.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;

import com.cityinformation.grancanaria.android.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.api.ViewDataUtils;
import com.evlalin.steden.data.AgendaItem;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.CinemaMovie;
import com.evlalin.steden.data.CityAppItem;
import com.evlalin.steden.data.NewsItem;
import com.evlalin.steden.data.Venue;
import com.evlalin.steden.ui.ActivityHost;
import com.evlalin.steden.ui.activity.ManagerActivity;
import com.evlalin.steden.util.ColorUtils;
import com.evlalin.steden.util.StringUtils;
import com.evlalin.steden.util.ViewType;

import java.text.SimpleDateFormat;

public abstract class BaseFragment<T> extends Fragment {

  /**
   * Null means "not configured": applyColors skips the matching step, while getTintColor and
   * getTitleColor fall back to black and white.
   */
  private Integer tintColor;
  private Integer titleColor;

  /**
   * setAppView turns this AppView's view type, subview type and colors into fields; the getters
   * use its name, subtitle and info as fallbacks when no item supplies them.
   */
  private AppView appView;
  private ViewType viewStyle;
  private ViewType.SubviewType subviewStyle;

  private String customTitle;
  private String customSubtitle;
  /**
   * Read by onCreateOptionsMenu and changed only through setShareEnabled, which also asks the host
   * to rebuild the menu.
   */
  private boolean shareEnabled = false;
  /**
   * Set only after the YouTube player has initialized; until then the scroll listener has nothing
   * to pause.
   */
  private YouTubePlayer youtubePlayer = null;

  /**
   * The view binder looks these views up as optional, so either can be null in a layout without
   * it.
   */
  @Bind(R.id.infotext)
  protected TextView infoText;
  @Bind(R.id.infotext_overlay)
  protected LinearLayout infotextOverlay;

  /**
   * The runtime type of this item picks the branch used by getTitle, getSubtitle, getInfoText and
   * getInfoYoutubeId.
   */
  private T item;

  private void showInfoDialog() {
    // Returns when there is no AppView, no info text and no video; an item that has info text or a
    // video alone still opens the dialog.
    if (getActivity() == null || (appView == null && !StringUtils.isNotEmpty(getInfoText()) && !StringUtils.isNotEmpty(getInfoYoutubeId()))) {
      return;
    }
    // The dialog receives both values, and either of them may be null.
    InfoDialogFragment.newInstance(getInfoText(), getInfoYoutubeId()).show(getChildFragmentManager(), "InfoDialog");
  }

  /**
   * Writes the title and subtitle to the host's support action bar, clearing either one when it is
   * empty. It then applies colors, even when there is no action bar. Needs an attached
   * ManagerActivity host, because getActionBar casts the activity to it.
   */
  private void updateActionBar() {
    if (getActionBar() != null) {
      if (StringUtils.isNotEmpty(getTitle())) {
        getActionBar().setTitle(getTitle());
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
      } else {
        getActionBar().setTitle(null);
      }

      if (StringUtils.isNotEmpty(getSubtitle())) {
        getActionBar().setSubtitle(getSubtitle());
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
      } else {
        getActionBar().setSubtitle(null);
      }
    }

    applyColors();
  }

  /**
   * The item changes which title, subtitle and info are shown, so the action bar is refreshed at
   * once.
   */
  public void setItem(T item) {
    this.item = item;
    updateActionBar();
  }

  /**
   * Each call adds a new YouTubePlayerFragment in R.id.youtube_video through the activity's
   * platform fragment manager; a null or empty id does nothing. The video loads only after the
   * asynchronous initialization succeeds, and the fullscreen button is then hidden.
   */
  protected void playVideo(final String videoId) {
    if (!StringUtils.isNotEmpty(videoId)) {
      return;
    }
    YouTubePlayerFragment playerFragment = YouTubePlayerFragment.newInstance();
    getActivity().getFragmentManager().beginTransaction().add(R.id.youtube_video, playerFragment).commit();

    playerFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
      @Override
      public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        youTubePlayer.loadVideo(videoId);
        youTubePlayer.setShowFullscreenButton(false);
        youtubePlayer = youTubePlayer;
      }

      @Override
      public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

      }
    });
    // Only a ScrollView with id scrollview gets the pause-on-scroll listener; without one, or when
    // called from onCreateView before the view exists, the video keeps playing while scrolling.
    ScrollView parentTarget = getView() != null ? (ScrollView) getView().findViewById(R.id.scrollview) : null;
    if (parentTarget != null) {
      parentTarget.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

        @Override
        public void onScrollChanged() {

          // Pause video
          if (youtubePlayer != null) {
            youtubePlayer.pause();
          }
        }
      });
    }
  }

  /**
   * Both strings go through Color.parseColor, which throws IllegalArgumentException for an unknown
   * color. For example, "#336699" gives 0xFF336699, because the six-digit form gets full alpha.
   */
  public void setColors(String tintColor, String titleColor) {
    this.tintColor = Color.parseColor(tintColor);
    this.titleColor = Color.parseColor(titleColor);
    updateActionBar();
  }

  /**
   * The host menu is invalidated only when the value actually changes, so repeated calls with the
   * same value do not rebuild it.
   */
  public void setShareEnabled(boolean visible) {
    if (shareEnabled != visible) {
      shareEnabled = visible;
      if (getManagerCallbacks() != null) {
        getManagerCallbacks().invalidateOptionsMenu();
      }
    }
  }

  /**
   * A non-null AppView sets both styles and both colors, and parseColor throws if either color
   * string is not a known color. A null AppView clears the styles but keeps any colors set
   * earlier.
   */
  public void setAppView(AppView appView) {
    this.appView = appView;

    // Check for styling configuration
    if (appView != null) {
      this.viewStyle = ViewType.parseViewType(appView.getViewType());
      this.subviewStyle = ViewType.SubviewType.parseSubviewType(appView.getSubviewType());
      this.tintColor = Color.parseColor(appView.getTintColor());
      this.titleColor = Color.parseColor(appView.getTitleColor());
    } else {
      this.viewStyle = null;
      this.subviewStyle = null;
    }

    updateActionBar();
  }

  public void setCustomTitle(String title) {
    this.customTitle = title;
    updateActionBar();
  }

  public void setCustomSubtitle(String subtitle) {
    this.customSubtitle = subtitle;
    updateActionBar();
  }

  public Integer getTintColor() {
    return tintColor == null ? Color.BLACK : tintColor;
  }

  public Integer getTitleColor() {
    return titleColor == null ? Color.WHITE : titleColor;
  }

  public ViewType getViewStyle() {
    return viewStyle;
  }

  public ViewType.SubviewType getSubviewStyle() {
    return subviewStyle;
  }

  @Override
  public Context getContext() {
    // Falls back to the application context while the fragment is detached from an activity.
    return getActivity() != null ? getActivity() : CityApp.getAppContext();
  }

  public ActivityHost getManagerCallbacks() {
    return ((ActivityHost) getActivity());
  }

  public ActionBar getActionBar() {
    return ((ManagerActivity) getActivity()).getSupportActionBar();
  }

  /**
   * Only a Venue item supplies a video id. Any other non-null item yields null without consulting
   * the AppView.
   */
  public String getInfoYoutubeId() {
    String id = null;
    if (item != null) {
      if (item instanceof Venue) {
        id = ((Venue) item).getInfoYoutubeId();
      }
    } else if (appView != null) {
      id = appView.getInfoYoutubeId();
    }
    return id;
  }

  public void showActionBar() {
    if (!getActionBar().isShowing()) {
      getActionBar().show();
    }
    updateActionBar();
  }

  /**
   * Same precedence as getInfoYoutubeId: an item of any type hides the AppView's info text, even
   * when the item has none of its own.
   */
  public String getInfoText() {
    String infoText = null;
    if (item != null) {
      if (item instanceof Venue) {
        infoText = ((Venue) item).getInfoText();
      } else if (item instanceof CityAppItem) {
        infoText = ((CityAppItem) item).getInfoText();
      }
    } else if (appView != null) {
      infoText = appView.getInfoText();
    }
    return infoText;
  }

  /**
   * Order: a non-empty customTitle, then the name or title of the first matching item type, then
   * the AppView name, then ViewDataUtils.getCurrentName. The AppView name is tried only when the
   * item matches none of the listed types. A NewsItem with an empty title therefore skips it and
   * falls through to getCurrentName.
   */
  public String getTitle() {
    if (StringUtils.isNotEmpty(customTitle)) {
      return customTitle;
    }
    if (item instanceof CinemaMovie) {
      if (StringUtils.isNotEmpty(((CinemaMovie) item).getTitle())) {
        return ((CinemaMovie) item).getTitle();
      }
    } else if (item instanceof CityAppItem) {
      if (StringUtils.isNotEmpty(((CityAppItem) item).getName())) {
        return ((CityAppItem) item).getName();
      }
    } else if (item instanceof NewsItem) {
      if (StringUtils.isNotEmpty(((NewsItem) item).getTitle())) {
        return ((NewsItem) item).getTitle();
      }
    } else if (item instanceof AgendaItem) {
      if (StringUtils.isNotEmpty(((AgendaItem) item).getTitle())) {
        return ((AgendaItem) item).getTitle();
      }
    } else if (item instanceof Venue) {
      if (StringUtils.isNotEmpty(((Venue) item).getName())) {
        return ((Venue) item).getName();
      }
    } else if (appView != null && StringUtils.isNotEmpty(appView.getName())) {
      return appView.getName();
    }
    String name = ViewDataUtils.getCurrentName();
    if (name != null) {
      return name;
    }
    return null;
  }

  /**
   * Unlike getTitle, each item branch here also needs its value to be present. A Venue with an
   * empty address line, or a NewsItem without a date, falls through to the AppView subtitle.
   */
  public String getSubtitle() {
    if (StringUtils.isNotEmpty(customSubtitle)) {
      return customSubtitle;
    }
    if (item instanceof Venue && StringUtils.isNotEmpty(getAddressLine())) {
      return getAddressLine();
    } else if (item instanceof NewsItem && ((NewsItem) item).getDate() != null) {
      // Gives a two-digit day, the full month name in the default locale and a four-digit year.
      SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
      return dateFormat.format(((NewsItem) item).getDate());
    } else if (item instanceof AgendaItem && ((AgendaItem) item).getStartDate() != null) {

      // A present location goes on its own line above the dates. The result is the location, a
      // newline, then "start - end", or only the start when there is no end date.
      String location = "";
      if (StringUtils.isNotEmpty(((AgendaItem) item).getLocation())) {
        location = ((AgendaItem) item).getLocation() + "\n";
      }

      SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
      if (((AgendaItem) item).getEndDate() != null) {
        return location + dateFormat.format(((AgendaItem) item).getStartDate()) + " - " + dateFormat.format(((AgendaItem) item).getEndDate());
      } else {
        return location + dateFormat.format(((AgendaItem) item).getStartDate());
      }

    } else if (appView != null && StringUtils.isNotEmpty(appView.getSubtitle())) {
      return appView.getSubtitle();
    }
    return null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this the framework does not call onCreateOptionsMenu for this fragment, and neither
    // the Info nor the Share item can appear.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    super.onCreateOptionsMenu(menu, inflater);
    menu.removeItem(Menu.FIRST + 3);
    menu.removeItem(Menu.FIRST + 4);

    final ActivityHost managerCallbacks = getManagerCallbacks();
    // The Info and Share items are added only when isFragmentShown(this) returns true for this
    // fragment.
    if (managerCallbacks != null && managerCallbacks.isFragmentShown(this)) {

      boolean supportInfo = StringUtils.isNotEmpty(getInfoText()) || StringUtils.isNotEmpty(getInfoYoutubeId());
      if (supportInfo) {
        // Removing the id before adding it keeps a single Info item when the menu is built again.
        menu.removeItem(Menu.FIRST + 1);
        // FIRST+1 is the id that onOptionsItemSelected answers by opening the info dialog.
        MenuItem infoItem = menu.add(Menu.NONE, Menu.FIRST + 1, 1, R.string.info);
        MenuItemCompat.setShowAsAction(infoItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        infoItem.setIcon(R.drawable.ci_logo);
      }
      if (shareEnabled) {
        menu.removeItem(Menu.FIRST + 0);
        // The Share item uses id FIRST+0, which is not handled here; onOptionsItemSelected returns
        // false for it.
        MenuItem shareItem = menu.add(Menu.NONE, Menu.FIRST + 0, 1, getContext().getString(R.string.delen));
        MenuItemCompat.setShowAsAction(shareItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setIcon(R.drawable.ic_share_white_24dp);
      }

    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    super.onOptionsItemSelected(item);

    final ActivityHost managerCallbacks = getManagerCallbacks();
    if (managerCallbacks != null && managerCallbacks.isFragmentShown(this)) {
      // Only the Info item of a shown fragment is consumed; every other selection returns false.
      int itemId = item.getItemId();
      if (itemId == Menu.FIRST + 1) {
        showInfoDialog();
        return true;
      }
    }

    return false;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Each resume shows the action bar if it is hidden and rewrites its title, subtitle and colors
    // from this fragment's state.
    showActionBar();
  }

  public AppView getAppView() {
    return appView;
  }

  public Object getItem() {
    return item;
  }

  /**
   * With title "Pier" and subtitle "Harbour Rd 1, 35001" this gives "Pier (Harbour Rd 1, 35001)".
   * With no title it returns the class's simple name, even when a subtitle exists.
   */
  public String getDisplayTitle() {
    if (getTitle() != null) {
      if (getSubtitle() != null) {
        return getTitle() + " (" + getSubtitle() + ")";
      } else {
        return getTitle();
      }
    }
    return getClass().getSimpleName();
  }

  public boolean onBackPressed() {
    return false;
  }

  /**
   * Needs the host to be a ManagerActivity, because getContext is cast to it and
   * getManagerCallbacks supplies the toolbar. A null color skips its part, so colors applied
   * earlier stay on the toolbar and status bar.
   */
  public void applyColors() {
    final Toolbar toolbar = getManagerCallbacks().getToolbar();

    ManagerActivity context = (ManagerActivity) getContext();

    if (tintColor != null) {
      if (toolbar != null) {
        toolbar.setBackgroundDrawable(new ColorDrawable(tintColor));
      }

      Window window = context.getWindow();
      // The status bar gets a color derived from the tint by ColorUtils.darkenColor, not the tint
      // itself.
      ColorUtils.applyStatusBarColor(window, ColorUtils.darkenColor(tintColor));

      if (Build.VERSION.SDK_INT >= 21) {
        // TaskDescription needs an opaque color, so the alpha is forced to 0xFF; a tint of
        // 0x80336699 becomes 0xFF336699. The task entry also gets the current title.
        ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(getTitle(), null, tintColor | 0xFF000000);
        context.setTaskDescription(td);
      }
    }

    if (titleColor != null) {
      if (toolbar != null) {
        try {
          toolbar.setTitleTextColor(titleColor);
          toolbar.setSubtitleTextColor(titleColor);

          // Tint navigation and overflow icons
          toolbar.post(new Runnable() {
            @Override
            public void run() {
              Drawable navIcon = toolbar.getNavigationIcon();

              if (navIcon != null) {
                navIcon.setColorFilter(titleColor, PorterDuff.Mode.SRC_ATOP);
              }

              Drawable icon = toolbar.getOverflowIcon();
              if (icon != null) {
                icon.setColorFilter(titleColor, PorterDuff.Mode.SRC_ATOP);
              }
            }
          });

        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Joins the non-null values among address, zipcode and city with ", ". For example, address
   * "Harbour Rd 1", zipcode null and city "Town" give "Harbour Rd 1, Town". A Venue with all three
   * null gives an empty string; any other item, or no item, gives null.
   */
  protected String getAddressLine() {

    String addressLine = null;
    if (item instanceof Venue) {
      Venue venue = (Venue) item;
      addressLine = "";
      if (venue.getAddress() != null) {
        if (addressLine.length() > 0) {
          addressLine += ", ";
        }
        addressLine += venue.getAddress();
      }
      if (venue.getZipcode() != null) {
        if (addressLine.length() > 0) {
          addressLine += ", ";
        }
        addressLine += venue.getZipcode();
      }
      if (venue.getCity() != null) {
        if (addressLine.length() > 0) {
          addressLine += ", ";
        }
        addressLine += venue.getCity();
      }
    }

    return addressLine;
  }
}
