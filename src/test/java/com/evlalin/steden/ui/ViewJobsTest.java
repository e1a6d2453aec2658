/*
 * Drives the app's screens in tests. Each test launches the manager activity and opens an entry
 * from the side menu by its identifier, using the helpers shared with NewsAgendaJobsTest. It then
 * reads the list that entry shows, clicks a row and checks which fragment ends up in the content
 * frame or which preference changed. One test builds a ViewsViewAdapter directly in the DEFAULT
 * and STREAM modes and checks that ad group clicks reach its listener.
 */
package com.evlalin.steden.ui;

import static com.evlalin.steden.ui.NewsAgendaJobsTest.openFromMenu;
import static com.evlalin.steden.ui.NewsAgendaJobsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableRow;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.AppTestBase;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.api.ViewDataUtils;
import com.evlalin.steden.data.AdGroup;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.ui.activity.ManagerActivity;
import com.evlalin.steden.ui.adapter.AdGroupViewHolder;
import com.evlalin.steden.ui.adapter.ViewsViewAdapter;
import com.evlalin.steden.ui.fragment.AgendaViewFragment;
import com.evlalin.steden.ui.fragment.ViewsViewFragment;
import com.evlalin.steden.ui.fragment.WebViewFragment;
import com.evlalin.steden.util.AppPrefs;
import com.evlalin.steden.util.ViewType;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewJobsTest extends AppTestBase {

    @Test
    public void adGroupShowsAtItsPositionAndOpensItsView() {
        ManagerActivity activity = launch();
        Fragment news = openFromMenu(activity, "nieuws");
        // PullToRefreshListView wraps the real ListView, and getRefreshableView returns it; its
        // adapter positions count header views first.
        ListView list = ((PullToRefreshListView) news.getView().findViewById(R.id.listView)).getRefreshableView();
        waitForText(list, "New quay opened");
        // The ad group is expected as the third content item, after the headers: with one header
        // view this is adapter position 1 + 2 = 3.
        int at = list.getHeaderViewsCount() + 2;
        assertTrue(list.getAdapter().getItem(at) instanceof AdGroup);

        // The row is built straight from the adapter, so the test does not depend on it being on
        // screen. Its first child must be a TableRow whose first cell is the clickable ad.
        View adRow = list.getAdapter().getView(at, null, list);
        ((TableRow) ((ViewGroup) adRow).getChildAt(0)).getChildAt(0).performClick();
        settle(300);
        // The fragment's string form is the failure message, so a failing run shows which fragment
        // opened instead.
        assertTrue(String.valueOf(fragmentIn(activity, R.id.content_frame)),
                fragmentIn(activity, R.id.content_frame) instanceof AgendaViewFragment);
    }

    @Test
    public void subViewsListChildViewsAndOpenThem() {
        ManagerActivity activity = launch();
        Fragment more = openFromMenu(activity, "meer");
        assertTrue(more instanceof ViewsViewFragment);
        RecyclerView children = (RecyclerView) more.getView().findViewById(R.id.list);
        // RecyclerView attaches its rows only during layout, so the view is laid out before its
        // children are read or clicked.
        layout(more.getView());
        assertTrue(texts(children).toString(), texts(children).contains("Website") && texts(children).contains("Public transport"));

        // The first attached row must be the Website entry, which is expected to open a
        // WebViewFragment.
        children.getChildAt(0).performClick();
        settle(300);
        assertTrue(String.valueOf(fragmentIn(activity, R.id.content_frame)),
                fragmentIn(activity, R.id.content_frame) instanceof WebViewFragment);
    }

    @Test
    public void viewsAdapterListsViewsPlainAndThemedAndPassesAdGroupClicksOn() {
        ManagerActivity activity = launch();
        AppView more = ViewDataUtils.findViewByIdentifier("meer");
        AdGroup group = CityApp.getDaoSession().getAdGroupDao().load(1L);
        // Mixes a plain view with the ad group stored under id 1, so the adapter has to render
        // both kinds of item.
        List<Object> items = new ArrayList<Object>(Arrays.asList(ViewDataUtils.findViewByIdentifier("website"), group));
        final List<AppView> clicked = new ArrayList<>();
        // The same items are rendered once per mode, each time in a fresh ListView.
        for (ViewType.SubviewType mode : new ViewType.SubviewType[]{ViewType.SubviewType.DEFAULT, ViewType.SubviewType.STREAM}) {
            ListView list = new ListView(activity);
            list.setAdapter(new ViewsViewAdapter(activity, items, mode, more, new AdGroupViewHolder.ViewClickListener() {
                @Override
                public void onViewClick(AppView view) {
                    clicked.add(view);
                }
            }) {});
            layout(list);
            // Child 1 is the ad group row, after Website at child 0; clicking its first cell
            // should reach the listener.
            assertTrue(texts(list).toString(), texts(list).contains("Website"));
            ((TableRow) ((ViewGroup) list.getChildAt(1)).getChildAt(0)).getChildAt(0).performClick();
        }
        // One click per mode, so the listener must have fired exactly twice, once for DEFAULT and
        // once for STREAM.
        assertEquals(2, clicked.size());
    }

    @Test
    public void appLinkOpensTheLinkedCityApp() {
        ManagerActivity activity = launch();
        openFromMenu(activity, "duinwijk-app");
        // Opening the app link entry has to switch the chosen city, which AppPrefs stores, to the
        // linked app's identifier.
        assertEquals("duinwijk", AppPrefs.getChosenCityIdentifier(activity));
    }
}
