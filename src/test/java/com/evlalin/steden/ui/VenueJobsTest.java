/*
 * Robolectric tests of the venue screens. They cover a venue list opened from the menu and its
 * detail, and the sorting of venues around an ad group in two list adapters. They also cover a
 * location view with one venue that goes straight to its detail, and the detail's buttons that
 * dial, browse and route. openFromMenu looks up a view by name in the side menu and falls back to
 * openTile, which scrolls the home tile grid until a tile with that name is attached. findView,
 * withText and button search a view tree depth-first; StartJobsTest also calls findView.
 * waitForText and clickRow lay a ListView out before acting on it.
 */
package com.evlalin.steden.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.AppTestBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evlalin.steden.data.AdGroup;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.Venue;
import com.evlalin.steden.ui.activity.ManagerActivity;
import com.evlalin.steden.ui.adapter.ShopVenueListAdapter;
import com.evlalin.steden.ui.adapter.VenueListAdapter;
import com.evlalin.steden.ui.fragment.VenueDetailFragment;
import com.evlalin.steden.ui.fragment.VenuesViewFragment;
import com.evlalin.steden.ui.fragment.WebViewFragment;
import com.evlalin.steden.ui.widget.FrontButtonView;
import com.evlalin.steden.ui.widget.VenueButtonView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class VenueJobsTest extends AppTestBase {

    @Test
    public void venuesListShowsServedVenuesAndTapOpensVenue() {
        ManagerActivity activity = launch();
        openFromMenu(activity, "Going out");
        assertTrue(fragmentIn(activity, R.id.content_frame) instanceof VenuesViewFragment);
        final ListView list = venueList(activity);
        // The list fills in later, so the test waits for the first venue name before reading the
        // other texts.
        waitForText(list, "Café De Boei");
        assertTrue(texts(list).toString(), texts(list).contains("Old pub on the quay."));

        clickRow(list, "Café De Boei");
        // Tapping the row replaces the list with the venue's detail, which must show its
        // description, opening hours and three buttons.
        Fragment detail = fragmentIn(activity, R.id.content_frame);
        assertTrue(detail instanceof VenueDetailFragment);
        List<String> shown = texts(detail.getView());
        assertTrue(shown.toString(), shown.contains("Old pub on the quay.") && shown.contains("Opening hours") && shown.contains("11:00 - 01:00")
                && shown.contains("Bellen") && shown.contains("Website") && shown.contains("OV"));
    }

    @Test
    public void venuesSortByOrderAroundTheirAdGroup() {
        Venue second = new Venue();
        second.setOrder(2L);
        Venue first = new Venue();
        first.setOrder(1L);
        AdGroup group = new AdGroup();
        List<Object> items = new ArrayList<Object>(Arrays.asList(second, group, first));
        // The adapter itself is thrown away; only its effect on items is checked.
        new VenueListAdapter(RuntimeEnvironment.getApplication(), R.layout.list_item_baseshop, R.id.txtTitle, items, null);
        assertEquals(Arrays.asList(first, group, second), items);
        List<Object> shops = new ArrayList<Object>(Arrays.asList(second, group, first));
        // The shop adapter starts from an empty list and receives the items through setItems.
        new ShopVenueListAdapter(RuntimeEnvironment.getApplication(), R.layout.list_item_baseshop, R.id.txtTitle, new ArrayList<Object>(), null).setItems(shops);
        assertEquals(Arrays.asList(first, group, second), shops);
    }

    @Test
    public void locationViewWithOneVenueOpensItStraightAway() {
        ManagerActivity activity = launch();
        openFromMenu(activity, "Town hall");
        Fragment detail = fragmentIn(activity, R.id.content_frame);
        // The fragment's string form is the message, so a failure names what was shown instead.
        assertTrue(String.valueOf(detail), detail instanceof VenueDetailFragment);
        assertTrue(texts(detail.getView()).toString(), texts(detail.getView()).contains("The town hall on the quay."));
    }

    @Test
    public void venueButtonsDialBrowseAndRouteByTheirType() {
        ManagerActivity activity = launch();
        openFromMenu(activity, "Going out");
        ListView list = venueList(activity);
        waitForText(list, "Café De Boei");
        clickRow(list, "Café De Boei");
        View detail = fragmentIn(activity, R.id.content_frame).getView();

        button(detail, "Bellen").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Dialling goes through a chooser, so the dial intent is read from its EXTRA_INTENT.
        // Unlike the contact card's number, this one has no plus sign.
        Intent dial = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-5550112", dial.getData().toString());

        button(detail, "Website").performClick();
        settle(200);
        assertTrue(fragmentIn(activity, R.id.content_frame) instanceof WebViewFragment);

        // All three buttons are looked up in the detail view captured before any tap, even after
        // the website tap has changed the content frame.
        button(detail, "OV").performClick();
        settle(200);
        Fragment route = fragmentIn(activity, R.id.content_frame);
        assertTrue(route instanceof WebViewFragment);
    }

    static ListView venueList(ManagerActivity activity) {
        // Returns the plain ListView inside the pull-to-refresh widget.
        return ((PullToRefreshListView) fragmentIn(activity, R.id.content_frame).getView().findViewById(R.id.listView)).getRefreshableView();
    }

    static void openFromMenu(ManagerActivity activity, String title) {
        // Entries match by AppView name rather than identifier. The menu is laid out once, with no
        // waiting, and a name with no entry falls through to the home tiles.
        ListView menu = (ListView) fragmentIn(activity, R.id.left_drawer).getView().findViewById(R.id.list);
        layout(menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object item = menu.getAdapter().getItem(i);
            if (item instanceof AppView && title.equals(((AppView) item).getName())) {
                // The view argument is null; only the position and id reach the listener.
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                settle(300);
                // The window is laid out after the switch so the new fragment's views are measured
                // when the caller reads them.
                layout(activity.getWindow().getDecorView());
                return;
            }
        }
        openTile(activity, title);
    }

    /** Taps the home tile of the view (views in ad groups have no side menu entry). */
    static void openTile(ManagerActivity activity, String title) {
        activity.closeGuide();
        settle(200);
        android.support.v7.widget.RecyclerView tiles = findView(fragmentIn(activity, R.id.front).getView(), android.support.v7.widget.RecyclerView.class);
        // Each adapter position is scrolled into view and the window laid out, so tiles beyond the
        // first screen become children. Every attached child is checked at each step, so a tile
        // already visible is found on the first pass.
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            tiles.scrollToPosition(i);
            layout(activity.getWindow().getDecorView());
            for (int c = 0; c < tiles.getChildCount(); c++) {
                View tile = tiles.getChildAt(c);
                if (tile instanceof FrontButtonView && title.equals(((FrontButtonView) tile).getAppView().getName())) {
                    tile.performClick();
                    settle(300);
                    layout(activity.getWindow().getDecorView());
                    return;
                }
            }
        }
        // Thrown only after every position has been scrolled to without a match.
        throw new AssertionError("no tile " + title);
    }

    static <T> T findView(View view, Class<T> type) {
        // Returns the view itself if it has the type, else the first match among descendants in
        // child order, or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void waitForText(final View view, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Layout runs inside the condition so rows added since the last check become
                // children before the texts are read.
                layout(view);
                return texts(view).contains(text);
            }
        });
    }

    static void clickRow(ListView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                // Children cover only the visible rows, so the adapter position is the first
                // visible position plus the child index. The id comes from the adapter for that
                // position.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                settle(300);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    static View withText(View view, String text) {
        // Needs an exact match of the whole text, unlike the substring checks on texts()
        // elsewhere.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static VenueButtonView button(View view, String label) {
        View found = withText(view, label);
        // withText returns the first view with the label, so the assertion fails when a plain text
        // view with the same label comes before the button.
        assertTrue("no button " + label, found instanceof VenueButtonView);
        return (VenueButtonView) found;
    }
}
