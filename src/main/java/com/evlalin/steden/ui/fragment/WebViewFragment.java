/*
 * Shows a URL in a WebView, together with an optional item, the coupons for that item and per-view
 * preload scripts and cookies. One of the static factories packs the URL, ids, addresses,
 * analytics label and titles into the arguments. onCreateView reads those arguments and configures
 * the WebView and its clients. It then loads the URL, resolves the AppView and item from the DAO
 * session by view style, writes preload cookies and builds the coupon views. After each page
 * finishes, the WebViewClient injects the preload scripts once, persists cookies, logs an
 * analytics event and pre-fills route fields on two transit hosts, reverse-geocoding the current
 * location when no from address was given. A self-reposting task persists cookies every 5 seconds,
 * and onClick handles both retry and coupon taps.
 */
package com.evlalin.steden.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.CinemaMovie;
import com.evlalin.steden.data.Cookie;
import com.evlalin.steden.data.CookieRelation;
import com.evlalin.steden.data.Coupon;
import com.evlalin.steden.data.CouponDao;
import com.evlalin.steden.data.Preload;
import com.evlalin.steden.data.Venue;
import com.evlalin.steden.ui.widget.CouponView;
import com.evlalin.steden.ui.widget.ManualSwipeRefreshLayout;
import com.evlalin.steden.util.Analytics;
import com.evlalin.steden.util.ButtonStyler;
import com.evlalin.steden.util.DatabaseHelper;
import com.evlalin.steden.util.LocationHelper;
import com.evlalin.steden.util.StringUtils;
import com.evlalin.steden.util.TextSplitter;
import com.evlalin.steden.util.ViewType;

import java.net.URI;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements OnClickListener so one onClick serves both the retry button and every coupon view
 * that has a code or an image.
 */
public class WebViewFragment extends BaseFragment implements View.OnClickListener {

    @Bind(R.id.coupon_holder)
    protected LinearLayout couponHolder;
    @Bind(R.id.coupons)
    protected LinearLayout couponContainer;
    @Bind(R.id.error_layout)
    protected LinearLayout errorLayout;
    @Bind(R.id.retry_button)
    protected Button errorRetryButton;

    /**
     * Looked up by id rather than bound, and its refreshing indicator follows the page's load
     * progress.
     */
    private ManualSwipeRefreshLayout swipeRefreshLayout;
    private WebView webView;
    /**
     * These three values are copied from the arguments in onCreateView and read later by the page
     * callbacks.
     */
    private String analyticsIdentifier = null;
    /**
     * Set in onCreateView from the AppView and, when the item is a Venue, from that venue. Each
     * preload supplies a script injected on the first finished page and cookies written to the
     * CookieManager.
     */
    private Preload viewPreload = null;
    private Preload venuePreload = null;
    private String fromAddress, toAddress;
    /**
     * Guards against injecting preload scripts more than once, because onPageFinished runs again
     * for every later navigation inside the same WebView. A retry reloads the page and clears it.
     */
    private boolean pageScriptsInjected = false;

    /**
     * itemId must be non-null, because putLong takes a primitive long and unboxing null throws.
     * onCreateView uses this id to load a news, agenda, cinema or venue item.
     */
    public static WebViewFragment newInstanceWithItem(String url, Long itemId, Long viewId, String fromAddress, String toAddress, String analyticsIdentifier) {
        WebViewFragment webViewFragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString("com.evlalin.steden.ExtraUrl", url);
        args.putLong("com.evlalin.steden.ExtraItemid", itemId);
        // viewId is optional; when it is absent, onCreateView reads -1 as the default.
        if (viewId != null) {
            args.putLong("com.evlalin.steden.ExtraViewId", viewId);
        }
        args.putString("com.evlalin.steden.ExtraFromAddress", fromAddress);
        args.putString("com.evlalin.steden.ExtraToAddress", toAddress);
        args.putString("com.evlalin.steden.ExtraAnalyticsIdentifier", analyticsIdentifier);

        webViewFragment.setArguments(args);

        return webViewFragment;
    }

    /**
     * Same as newInstanceWithItem but with no item id, so onCreateView reads an item id of 0.
     */
    public static WebViewFragment newInstanceWithViewId(String url, Long viewId, String fromAddress, String toAddress, String analyticsIdentifier) {
        WebViewFragment webViewFragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString("com.evlalin.steden.ExtraUrl", url);
        if (viewId != null) {
            args.putLong("com.evlalin.steden.ExtraViewId", viewId);
        }
        args.putString("com.evlalin.steden.ExtraFromAddress", fromAddress);
        args.putString("com.evlalin.steden.ExtraToAddress", toAddress);
        args.putString("com.evlalin.steden.ExtraAnalyticsIdentifier", analyticsIdentifier);

        webViewFragment.setArguments(args);

        return webViewFragment;
    }

    /**
     * Also stores a title and subtitle for setCustomTitle and setCustomSubtitle; the other two
     * factories leave them out, so those calls receive null.
     */
    public static WebViewFragment newInstanceWithTitle(String url, Long viewId, String fromAddress, String toAddress, String analyticsIdentifier, String title, String subtitle) {
        WebViewFragment webViewFragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString("com.evlalin.steden.ExtraUrl", url);
        if (viewId != null) {
            args.putLong("com.evlalin.steden.ExtraViewId", viewId);
        }
        args.putString("com.evlalin.steden.ExtraFromAddress", fromAddress);
        args.putString("com.evlalin.steden.ExtraTitle", title);
        args.putString("com.evlalin.steden.ExtraSubtitle", subtitle);
        args.putString("com.evlalin.steden.ExtraToAddress", toAddress);
        args.putString("com.evlalin.steden.ExtraAnalyticsIdentifier", analyticsIdentifier);

        webViewFragment.setArguments(args);

        return webViewFragment;
    }


    /**
     * Persists WebView cookies periodically. It is first posted 5 seconds after onCreateView and
     * reposts itself on the WebView every 5 seconds, stopping only once the WebView or the
     * activity is null.
     */
    private Runnable cookieSyncTask = new Runnable() {
        @Override
        public void run() {

            // Sync cookies
            CookieSyncManager.getInstance().sync();
            CookieManager cookieManager = CookieManager.getInstance();

            // flush exists only from API 21; older versions rely on the CookieSyncManager call
            // above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Flush on Lollipop & above
                cookieManager.flush();
            }

            if (webView != null && getActivity() != null) {
                // Repeat every 5 seconds
                webView.postDelayed(this, 5 * 1000);
            }
        }
    };

    /**
     * Set only for location views in onCreateView: movie for a cinema subview, venue otherwise, so
     * at most one is non-null. shareItem and coupon clicks read them.
     */
    private CinemaMovie movie;
    private Venue venue;

    // Escapes a value for use inside a double-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // A null value yields the bare text null, which appears inside the caller's quotes as
        // those four letters.
        if (value == null) {
            return "null";
        }
        // Backslashes are replaced first; replacing them later would double the backslashes just
        // added before quotes and line breaks. Example: a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Lists the activities that open a plain http link, treated as the installed browsers.
     * shouldOverrideUrlLoading removes their packages from the handlers of non-web links.
     */
    private List<ResolveInfo> queryBrowserApps() {
        PackageManager packageManager = getContext().getPackageManager();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.google.com"));
        return packageManager.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * Opens the system share chooser. The text is the venue's share text
     * when there is a venue, otherwise the movie title, otherwise empty.
     */
    private void shareItem() {
        String title = "";
        if (movie != null) {
            title = movie.getTitle();
        }
        // A venue wins over a movie, so the movie title is used only when there is no venue.
        String shareTitle = venue != null ? venue.getShareText() : title;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
        startActivity(Intent.createChooser(sendIntent, getContext().getString(R.string.delen)));
    }

    @Override
    public void onClick(View v) {
        // Retry hides the error layout and clears pageScriptsInjected so that the reloaded page
        // gets the preload scripts again.
        if (v.equals(errorRetryButton)) {
            errorLayout.setVisibility(View.GONE);
            pageScriptsInjected = false;
            webView.reload();
        }
        // Coupon views carry their Coupon as tag, and only coupons with a code or an image
        // received this listener.
        if(v.getTag() instanceof Coupon) {
            Coupon coupon = (Coupon) v.getTag();
            // A code takes priority and is copied with the coupon title as the clip label.
            // Otherwise an image opens in UrlImageFragment, which needs a venue, so a movie's
            // image-only coupon does nothing.
            if(StringUtils.isNotEmpty(coupon.getCouponCode())) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if(clipboard != null) {
                    ClipData clip = ClipData.newPlainText(coupon.getTitle(), coupon.getCouponCode());
                    clipboard.setPrimaryClip(clip);
                    CityApp.getInstance().showToast(getString(R.string.coupon_copied_to_clipboard), Toast.LENGTH_SHORT);
                }
            } else if(coupon.getCouponImage() != null && venue != null) {
                getManagerCallbacks().showFragment(UrlImageFragment.newInstance(coupon.getCouponImage().getImage(), getAppView().getId(), venue.getId()), false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShareEnabled(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        final View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        ButterKnife.bind(this, rootView);
        // Both values are null unless the fragment came from newInstanceWithTitle.
        setCustomTitle(getArguments().getString("com.evlalin.steden.ExtraTitle"));
        setCustomSubtitle(getArguments().getString("com.evlalin.steden.ExtraSubtitle"));
        errorRetryButton.setOnClickListener(this);

        analyticsIdentifier = getArguments().getString("com.evlalin.steden.ExtraAnalyticsIdentifier", null);

        fromAddress = getArguments().getString("com.evlalin.steden.ExtraFromAddress", null);
        toAddress = getArguments().getString("com.evlalin.steden.ExtraToAddress", null);

        swipeRefreshLayout = (ManualSwipeRefreshLayout) rootView.findViewById(R.id.refreshlayout);

        webView = (WebView) rootView.findViewById(R.id.webView);
        // JavaScript is required because the preload scripts and the address pre-filling run
        // through javascript: URLs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // Overview mode with a wide viewport scales pages laid out for wide screens down to the
        // screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Any progress below 100 shows the indicator and 100 hides it, so each navigation
                // turns it on and then off.
                if (progress == 100) {
                    swipeRefreshLayout.setRefreshingSafe(false);
                } else {
                    swipeRefreshLayout.setRefreshingSafe(true);
                }
            }
        });

        // Setup cookie manager
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookie acceptance is set per WebView and only exists from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // Fixed cookies for two hosts, set before any page loads, whatever URL this fragment
        // shows.
        cookieManager.setCookie("m.socialdeal.nl", "app_promotion=true; Domain=m.socialdeal.nl");
        cookieManager.setCookie("m.9292.nl", "test=dismiss; Domain=m.9292.nl");

        CookieSyncManager.getInstance().sync();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Passes the field webView rather than view; both are the same WebView, since this
                // client is installed on it.
                super.onPageFinished(webView, url);

                if (!pageScriptsInjected) {
                    pageScriptsInjected = true;

                    // Inject view preload javascript
                    if (viewPreload != null && StringUtils.isNotEmpty(viewPreload.getJavascript())) {
                        view.loadUrl("javascript:(function(){" + viewPreload.getJavascript() + "})()");
                    }

                    // Inject venue preload javascript
                    if (venuePreload != null && StringUtils.isNotEmpty(venuePreload.getJavascript())) {
                        view.loadUrl("javascript:(function(){" + venuePreload.getJavascript() + "})()");
                    }
                }

                // Sync cookies
                CookieSyncManager.getInstance().sync();
                CookieManager cookieManager = CookieManager.getInstance();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Flush on Lollipop & above
                    cookieManager.flush();
                }

                // Send log to analytics module
                if (StringUtils.isNotEmpty(analyticsIdentifier)) {
                    Analytics.trackEvent(getContext(), "Web", analyticsIdentifier, url, null);
                } else {
                    Analytics.trackEvent(getContext(), "Web", "Bekijk", url, null);
                }

                // Pre-fill from/to text for trein
                String javascript = "";
                // Only the root pages of the two transit hosts are pre-filled, matched by the URL
                // ending in the host plus a slash. Each address given adds one assignment, to
                // from-text or to-text.
                if ((url.endsWith("m.9292.nl/") || url.endsWith("m.9292ov.nl/")) && StringUtils.isNotEmpty(fromAddress)) {
                    javascript += "document.getElementById(\"from-text\").value = \"" + escapeJs(fromAddress) + "\";";
                }
                if ((url.endsWith("m.9292.nl/") || url.endsWith("m.9292ov.nl/")) && StringUtils.isNotEmpty(toAddress)) {
                    javascript += "document.getElementById(\"to-text\").value = \"" + escapeJs(toAddress) + "\";";
                }

                // Both assignments run in one injected call, and nothing is injected when neither
                // address applied.
                if (StringUtils.isNotEmpty(javascript)) {
                    view.loadUrl("javascript:(function(){" + javascript + "})()");
                }

                // With no from address given, the current location is reverse-geocoded to fill
                // from-text on the same two root pages.
                if (!StringUtils.isNotEmpty(fromAddress)) {
                    if (url.endsWith("m.9292.nl/") || url.endsWith("m.9292ov.nl/")) {
                        LocationHelper.requestLocation(new LocationHelper.LocationCallback() {
                            @Override
                            public void onLocationReceived(final Location location) {
                                // Geocoder lookups block, so they run on the app executor. The
                                // result is posted back to the main looper because WebView methods
                                // must be called on its UI thread.
                                CityApp.getInstance().getExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        Geocoder gcd = new Geocoder(CityApp.getInstance());
                                        try {
                                            // At most one address is requested, and the catch
                                            // below covers geocoder failures such as IOException.
                                            final List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                            if (!addresses.isEmpty()) {
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Address firstAddress = addresses.get(0);
                                                        // Needs both street and house number, with the
                                                        // locality optional. Example: street Main, number 5
                                                        // and locality Town give Main 5, Town.
                                                        if(StringUtils.isNotEmpty(firstAddress.getThoroughfare()) && StringUtils.isNotEmpty(firstAddress.getSubThoroughfare())) {
                                                            String address = firstAddress.getThoroughfare() + " " + firstAddress.getSubThoroughfare();
                                                            if(StringUtils.isNotEmpty(firstAddress.getLocality())) {
                                                                address += ", " + firstAddress.getLocality();
                                                            }
                                                            // Overwrites from-text only while it is still empty
                                                            // or still holds the from address, so anything the
                                                            // user typed in the meantime is kept.
                                                            String javascript = "if (document.getElementById(\"from-text\").value == \"\" || document.getElementById(\"from-text\").value == \"" + escapeJs(fromAddress) + "\") {document.getElementById(\"from-text\").value = \"" + escapeJs(address) + "\"};";
                                                            view.loadUrl("javascript:(function(){" + javascript + "})()");
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onLocationError() {
                            }
                        }, 30 * 1000);
                    }
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // A new load hides any error layout left from an earlier failure.
                errorLayout.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                errorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // From API 23 the default implementation forwards main-frame errors to the older
                // overload above, so those errors still show the error layout.
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default implementation cancels the load, so pages with certificate errors
                // are not shown.
                super.onReceivedSslError(view, handler, error);
            }

            // Web links stay in the WebView, while other schemes open in a non-browser app when
            // one exists. Example: a tel: link with a dialer installed starts that activity and
            // returns true. A URL without a scheme throws here and falls through to super.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    URI uri = new URI(url);
                    if (!uri.getScheme().equals("http") && !uri.getScheme().equals("https")) {
                        // Open non-web links in an app that handles them, leaving out plain browsers
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        List<ResolveInfo> handlers = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        List<ResolveInfo> browsers = queryBrowserApps();

                        // Removing through the iterator lets the list shrink during traversal. A
                        // handler is dropped when any browser shares its package.
                        for (Iterator<ResolveInfo> iterator = handlers.iterator(); iterator.hasNext(); ) {
                            ResolveInfo app = iterator.next();
                            for (ResolveInfo browser : browsers) {
                                if (app.activityInfo.packageName.equals(browser.activityInfo.packageName)) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                        // If only browsers can handle the link, it falls through, and super
                        // returns false, so the WebView tries to load it.
                        if (handlers.size() > 0) {
                            CityApp.log("Intent found for " + url);
                            startActivity(intent);
                            // The app has the link, so the WebView does not load it itself.
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        Bundle b = getArguments();
        if (b != null) {
            String url = b.getString("com.evlalin.steden.ExtraUrl");
            // getLong returns 0 when no item id was stored.
            long itemId = b.getLong("com.evlalin.steden.ExtraItemid");
            webView.loadUrl(url);

            // When no AppView has this id, appView is null and the default black and white colors
            // below are used.
            Long appViewId = b.getLong("com.evlalin.steden.ExtraViewId", -1);
            AppView appView = CityApp.getDaoSession().getAppViewDao().load(appViewId);
            setAppView(appView);

            // Styled before setColors runs, so the button takes the colors returned at this point,
            // not the AppView's.
            ButtonStyler.applyButtonStyle(errorRetryButton, getTintColor(), getTitleColor());

            if (appView != null) {
                setColors(appView.getTintColor(), appView.getTitleColor());
            } else {
                setColors("#000000", "#FFFFFF");
            }

            List<Coupon> coupons = new LinkedList<>();

            // The view style picks which table itemId is read from. Coupons are only looked up for
            // location and web views.
            if (getViewStyle() == ViewType.NIEUWS) {
                setItem(CityApp.getDaoSession().getNewsItemDao().load(itemId));
            } else if (getViewStyle() == ViewType.AGENDA) {
                setItem(CityApp.getDaoSession().getAgendaItemDao().load(itemId));
            } else if (getViewStyle() == ViewType.LOCATIONS || getViewStyle() == ViewType.LOCATION) {
                if (getSubviewStyle() == ViewType.SubviewType.CINEMA) {
                    movie = CityApp.getDaoSession().getCinemaMovieDao().load(itemId);
                    setItem(movie);
                } else {
                    venue = CityApp.getDaoSession().getVenueDao().load(itemId);
                    setItem(venue);
                }
                // Coupons must match both the item and the view identifier. This branch and the
                // web branch read appView, so they need an AppView to exist.
                coupons = DatabaseHelper.getDaoSession(getContext()).getCouponDao().queryBuilder()
                        .where(CouponDao.Properties.ItemId.eq(itemId))
                        .where(CouponDao.Properties.ViewIdentifier.eq(appView.getIdentifier()))
                        .list();
            } else if (getViewStyle() == ViewType.WEB) {
                // For web views, every coupon of the view is shown, whatever the item.
                coupons = DatabaseHelper.getDaoSession(getContext()).getCouponDao().queryBuilder()
                        .where(CouponDao.Properties.ViewIdentifier.eq(appView.getIdentifier()))
                        .list();
            }

            if (appView != null) {
                viewPreload = appView.getPreload();
            }

            // Only a Venue item has its own preload; other items contribute none.
            if (getItem() instanceof Venue) {
                venuePreload = ((Venue) getItem()).getPreload();
            }

            // Cookies are gathered view first, then venue, and written in that order. A venue
            // cookie with the same URL and name therefore replaces the view one.
            List<Cookie> cookies = new LinkedList<>();


            // Add cookies from view preload
            if (viewPreload != null) {
                for (CookieRelation relation : viewPreload.getCookieRelations()) {
                    cookies.add(relation.getCookie());
                }
            }

            // Add cookies from venue preload
            if (venuePreload != null) {
                for (CookieRelation relation : venuePreload.getCookieRelations()) {
                    cookies.add(relation.getCookie());
                }
            }

            // Set cookies
            for (Cookie cookie : cookies) {
                // The origin followed by the path forms the cookie URL. Domain falls back to the
                // origin when the cookie has none.
                String cookieUrl = cookie.getOriginUrl() + cookie.getPath();
                String cookieValue = cookie.getName() + "=" + cookie.getValue() + "; Domain=" + (cookie.getDomain() != null ? cookie.getDomain() : cookie.getOriginUrl());
                CityApp.log("Setting cookie for " + cookieUrl + ": " + cookieValue);
                cookieManager.setCookie(cookieUrl, cookieValue);
            }

            // With coupons, the container is emptied first so that a rebuilt view does not
            // duplicate them; with none, the holder keeps its layout visibility.
            if (!coupons.isEmpty()) {
                couponHolder.setVisibility(View.VISIBLE);
                couponContainer.removeAllViews();

                for (Coupon coupon : coupons) {
                    CouponView couponView = new CouponView(getContext());
                    // Colors come from appView, and Color.parseColor accepts strings such as
                    // #RRGGBB.
                    couponView.setText(coupon.getTitle(), TextSplitter.splitIntoTwoLines(coupon.getDescription()), Color.parseColor(appView.getTitleColor()), Color.parseColor(appView.getTintColor()));
                    couponContainer.addView(couponView);
                    couponView.setTag(coupon);
                    if(StringUtils.isNotEmpty(coupon.getCouponCode()) || coupon.getCouponImage() != null) {
                        couponView.setOnClickListener(this);
                    }
                }
            }
        }

        // Starts the periodic cookie persistence for this view.
        webView.postDelayed(cookieSyncTask, 5 * 1000);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Sync cookies
        CookieSyncManager.getInstance().sync();
        CookieManager cookieManager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Flush on Lollipop & above
            cookieManager.flush();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Base handling goes first. Only the Menu.FIRST id shares, and any other unhandled id
        // returns false.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        boolean result = false;

        int itemId = item.getItemId();
        // Menu.FIRST is the id of the share action enabled in onCreate.
        if (itemId == Menu.FIRST) {
            shareItem();
            result = true;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView suspends its page processing while the fragment is hidden. The
        // refresh indicator is also stopped and its cache and animation cleared.
        if (webView != null) {
            webView.onPause();
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.destroyDrawingCache();
            swipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Mirrors onPause by resuming the WebView.
            webView.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen name is the display title with a (Web) suffix.
        Analytics.trackScreen(getContext(), getDisplayTitle() + " (Web)");
    }

    /**
     * Going back in the WebView's history consumes the back press before the base class decides.
     */
    @Override
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackPressed();
    }

}
