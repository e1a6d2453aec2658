/*
 * Exercises several menu screens through ManagerActivity using the menu and text-wait helpers of
 * NewsAgendaJobsTest. The screens covered are the "vandaag" list that mixes items of linked views,
 * a website page in a WebViewFragment, coupons on the agenda screen, image sub-views shown as
 * buttons, and a radio view that plays streams. Many checks read Robolectric shadows, which record
 * loaded URLs, started activities, toasts and go-back calls. waitForReady polls until the
 * fragment's ExoPlayer exists and reports STATE_READY; it runs before the first play/pause check
 * and again after a stream is switched.
 */
package com.evlalin.steden.ui;

import static com.evlalin.steden.ui.NewsAgendaJobsTest.openFromMenu;
import static com.evlalin.steden.ui.NewsAgendaJobsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.AppTestBase;
import com.evlalin.steden.data.AgendaItem;
import com.evlalin.steden.ui.activity.ManagerActivity;
import com.evlalin.steden.ui.adapter.AdGroupViewHolder;
import com.evlalin.steden.ui.adapter.MasterAdapter;
import com.evlalin.steden.ui.fragment.BaseFragment;
import com.evlalin.steden.ui.fragment.NewsDetailFragment;
import com.evlalin.steden.ui.fragment.ViewsViewFragment;
import com.evlalin.steden.ui.fragment.WebViewFragment;
import com.evlalin.steden.ui.widget.CouponView;
import com.evlalin.steden.ui.widget.FrontButtonView;
import com.evlalin.steden.ui.widget.VerticalCouponListView;
import com.google.android.exoplayer2.ExoPlayer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

public class DayWebCouponJobsTest extends AppTestBase {

    @Test
    public void todayMixesTheLinkedViewsItemsAndOpensThem() {
        ManagerActivity activity = launch();
        Fragment today = openFromMenu(activity, "vandaag");
        // The rows live in the ListView inside the pull-to-refresh wrapper, not in the wrapper
        // itself.
        ListView list = ((PullToRefreshListView) today.getView().findViewById(R.id.listView)).getRefreshableView();
        waitForText(list, "Harbour concert");
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("New quay opened") && !shown.contains("Ferry back in service"));
        // With the loading footer shown the items keep their rows, and the last row is the footer.
        MasterAdapter adapter = (MasterAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        adapter.setFooterVisible(true);
        adapter.notifyDataSetChanged();
        layout(list);
        assertEquals(shown, texts(list));
        // The footer is the adapter's last position and carries no text; a null convertView makes
        // the adapter build a fresh row.
        assertTrue(texts(adapter.getView(adapter.getCount() - 1, null, list)).isEmpty());
        adapter.setFooterVisible(false);
        adapter.notifyDataSetChanged();

        // Scans the wrapping adapter from position 0 for the first AgendaItem; the list must hold
        // one or the loop runs past its end.
        int at = 0;
        while (!(list.getAdapter().getItem(at) instanceof AgendaItem)) {
            at++;
        }
        // The same index is passed as both the position and the id of the click.
        list.performItemClick(null, at, at);
        settle(300);
        Fragment event = fragmentIn(activity, R.id.content_frame);
        // An agenda item may open as a native detail screen or as a web page, so both fragment
        // types are accepted; either way the item it carries must have id 2001.
        assertTrue(String.valueOf(event), event instanceof NewsDetailFragment || event instanceof WebViewFragment);
        assertEquals(2001L, (long) ((AgendaItem) ((BaseFragment) event).getItem()).getId());
    }

    @Test
    public void webPageLoadsWithPreloadAndCookiesGoesBackSharesAndHandsOnLinks() {
        ManagerActivity activity = launch();
        WebViewFragment page = (WebViewFragment) openFromMenu(activity, "website");
        WebView webView = (WebView) page.getView().findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("http://content.evlalin.net/files/havenstad/artikel.html", url);
        // The cookie "bron=app" must already be set for the page URL when it loads.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("bron=app"));

        // Calling onPageFinished by hand plays the page finishing; the client must then load a
        // javascript: URL that sets the body class to "app".
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals("javascript:(function(){document.body.className='app';})()", shadowOf(webView).getLastLoadedUrl());

        // With canGoBack true, back must go to the web view's history: goBack is called once and
        // the same fragment stays in the content frame.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        settle(200);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(fragmentIn(activity, R.id.content_frame) == page);

        // The menu item with id 1 must start a chooser wrapping an ACTION_SEND intent.
        shadowOf(activity).clickMenuItem(1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Registers an activity that resolves ACTION_VIEW for the tel: link, so the page's client
        // finds a handler to pass it to.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:0105550100")), dialer);
        // the dialer takes the link; the page does not load it as well
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:0105550100"));
        // The handed-on link is the next started activity, with the tel: URI unchanged as its
        // data.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:0105550100", call.getDataString());
    }

    @Test
    public void couponCodeIsCopiedOnTap() {
        ManagerActivity activity = launch();
        Fragment agenda = openFromMenu(activity, "agenda");
        final VerticalCouponListView coupons = (VerticalCouponListView) agenda.getView().findViewById(R.id.coupon_holder);
        // Coupons appear once loaded, not at once, so the test polls until both coupon views are
        // in the holder.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return coupons.getChildCount() == 2;
            }
        });
        layout(coupons);
        assertTrue(texts(coupons).toString(), texts(coupons).contains("Korting op kaartjes"));

        ((CouponView) coupons.getChildAt(0)).performClick();
        // After the click settles, the first coupon's code "AG5" must be on the clipboard and the
        // copied message shown as the latest toast.
        settle(100);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AG5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.coupon_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageSubViewsShowTheirChildrenAsButtons() {
        ManagerActivity activity = launch();
        Fragment photos = openFromMenu(activity, "fotos");
        RecyclerView children = (RecyclerView) photos.getView().findViewById(R.id.list);
        layout(photos.getView());
        // After layout the recycler holds one child per sub-view, two here, each drawn as a
        // FrontButtonView.
        assertEquals(2, children.getChildCount());
        assertTrue(children.getChildAt(0) instanceof FrontButtonView);
        assertTrue(texts(children).toString(), texts(children).contains("Haven") && texts(children).contains("Duin"));

        // Tapping the second child opens its image URL in a WebViewFragment.
        children.getChildAt(1).performClick();
        settle(300);
        WebViewFragment page = (WebViewFragment) fragmentIn(activity, R.id.content_frame);
        assertEquals("http://content.evlalin.net/images/green.png",
                shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void streamSubViewsPlayTheirStreamsFromTheList() {
        ManagerActivity activity = launch();
        final ViewsViewFragment radio = (ViewsViewFragment) openFromMenu(activity, "radio");
        // Playback starts on its own when the screen opens, so once the player is ready the button
        // must show the pause icon.
        waitForReady(radio);
        ImageButton playPause = (ImageButton) radio.getView().findViewById(R.id.btnPlayPause);
        assertEquals(R.drawable.icon_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        playPause.performClick();
        assertTrue(!radio.getPlayer().getPlayWhenReady());
        assertEquals(R.drawable.icon_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        RecyclerView children = (RecyclerView) radio.getView().findViewById(R.id.list);
        layout(radio.getView());
        // the streams, then the view's ad group in its own row
        assertEquals(3, children.getChildCount());
        assertTrue(children.getChildViewHolder(children.getChildAt(2)) instanceof AdGroupViewHolder);
        // Tapping the second row switches to its stream; once that is ready, playback must be on
        // again and the icon back to pause.
        children.getChildAt(1).performClick();
        waitForReady(radio);
        assertTrue(radio.getPlayer().getPlayWhenReady());
        assertEquals(R.drawable.icon_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    /**
     * The player can be null until the fragment creates it, so null is checked before the playback
     * state is read.
     */
    private static void waitForReady(final ViewsViewFragment radio) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return radio.getPlayer() != null && radio.getPlayer().getPlaybackState() == ExoPlayer.STATE_READY;
            }
        });
    }
}
