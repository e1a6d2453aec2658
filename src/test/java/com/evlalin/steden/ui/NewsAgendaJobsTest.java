/*
 * Tests of the news and agenda views, plus the helpers openFromMenu and waitForText that the other
 * test classes import. Content comes in through ContentApi's client, so tests poll with waitFor,
 * laying views out again on each poll so that new rows become readable. pullToRefresh sends real
 * touch events to a PullToRefreshListView once the client's dispatcher has no running or queued
 * calls, then waits for the refresh to end. The news test reads NewsViewFragment's private page
 * field by reflection. The agenda pull test subclasses Canvas to catch the path PullToRefreshView
 * draws and measure its height.
 */
package com.evlalin.steden.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.AppTestBase;
import com.evlalin.steden.api.ContentApi;
import com.evlalin.steden.api.ViewDataUtils;
import com.evlalin.steden.data.AgendaItem;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.NewsItem;
import com.evlalin.steden.ui.activity.ManagerActivity;
import com.evlalin.steden.ui.adapter.NewsAdapter;
import com.evlalin.steden.ui.fragment.AgendaViewFragment;
import com.evlalin.steden.ui.fragment.NewsDetailFragment;
import com.evlalin.steden.ui.fragment.NewsViewFragment;
import com.evlalin.steden.ui.fragment.WebViewFragment;
import com.evlalin.steden.ui.widget.PullToRefreshView;
import com.evlalin.steden.util.ViewNavigator;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

public class NewsAgendaJobsTest extends AppTestBase {

    @Test
    public void newsListsServedItemsRefreshesAndLoadsTheNextPage() throws Exception {
        ManagerActivity activity = launch();
        Fragment news = openFromMenu(activity, "nieuws");
        assertTrue(news instanceof NewsViewFragment);
        final ListView list = ((PullToRefreshListView) news.getView().findViewById(R.id.listView)).getRefreshableView();
        waitForText(list, "New quay opened");
        List<String> shown = texts(list);
        // The first page must include both a match headline and a plain news item.
        assertTrue(shown.toString(), shown.contains("HV Havenstad - SV Duinwijk") && shown.contains("Ferry back in service"));

        PullToRefreshListView pull = (PullToRefreshListView) news.getView().findViewById(R.id.listView);
        // The first pull runs before scrolling, so the page loaded next follows a fresh first
        // page.
        pullToRefresh(pull);
        // Selecting the last row and laying out brings the end of the list into view; after that
        // the adapter is expected to reach 4 news items.
        list.setSelection(list.getCount() - 1);
        layout(list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return newsCount(list.getAdapter()) == 4;
            }
        });

        // once the next page is in, a pull starts again from the first page
        pullToRefresh(pull);
        Field page = NewsViewFragment.class.getDeclaredField("page");
        page.setAccessible(true);
        // After the second pull, page must be back at 0 even though a further page had been
        // loaded.
        assertEquals(0, page.getInt(news));
    }

    @Test
    public void newsItemOpensNativeDetailOrWebContent() {
        ManagerActivity activity = launch();
        Fragment news = openFromMenu(activity, "nieuws");
        ListView list = ((PullToRefreshListView) news.getView().findViewById(R.id.listView)).getRefreshableView();
        waitForText(list, "New quay opened");

        // a tap on the "more" row at the end opens nothing (the row is shown while more pages may
        // come, so it is set here: the next page can already be in)
        NewsAdapter adapter = (NewsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The NewsAdapter sits wrapped in a HeaderViewListAdapter because the list has header
        // rows.
        adapter.setShowFooter(true);
        adapter.notifyDataSetChanged();
        int footers = 0;
        for (int i = 0; i < list.getCount(); i++) {
            // Rows of view type 2 are taken as the footer; each one is clicked and counted,
            // exactly one must exist, and the screen must stay on NewsViewFragment.
            if (list.getAdapter().getItemViewType(i) == 2) {
                list.performItemClick(null, i, i);
                footers++;
            }
        }
        assertEquals(1, footers);
        assertTrue(fragmentIn(activity, R.id.content_frame) instanceof NewsViewFragment);

        // Item 1003 must open a native NewsDetailFragment with at least one shown text, and item
        // 1001 a WebViewFragment.
        clickNews(list, 1003);
        Fragment detail = fragmentIn(activity, R.id.content_frame);
        assertTrue(String.valueOf(detail), detail instanceof NewsDetailFragment);
        layout(detail.getView());
        assertTrue(texts(detail.getView()).toString(), texts(detail.getView()).size() > 0);

        activity.onBackPressed();
        // Back and a settle return to the news list before the second item is clicked.
        settle(200);
        clickNews(list, 1001);
        assertTrue(String.valueOf(fragmentIn(activity, R.id.content_frame)),
                fragmentIn(activity, R.id.content_frame) instanceof WebViewFragment);
    }

    @Test
    public void agendaViewsListEventsWithDatesAndOpenThem() {
        ManagerActivity activity = launch();
        // Each pair holds a view identifier and a text from its served content that the test waits
        // on.
        String[][] views = {{"agenda", "Harbour concert"}, {"agenda-beeld", "Schepen in olieverf"}, {"evenementen", "Havendagen"}};
        for (String[] view : views) {
            Fragment agenda = openFromMenu(activity, view[0]);
            assertTrue(agenda instanceof AgendaViewFragment);
            // The wildcard type lets the refreshable view be any AbsListView; header counts exist
            // only on ListView, so other lists start at 0.
            AbsListView list = ((PullToRefreshAdapterViewBase<?>) agenda.getView().findViewById(R.id.listView)).getRefreshableView();
            waitForText(list, view[1]);
            if (view[0].equals("agenda-beeld")) {
                assertTrue("thumbnail shown", list.findViewById(R.id.imgThumbnail).isShown());
            }
            List<String> shown = texts(list);
            assertTrue(shown.toString(), shown.size() > 2);
            int at = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
            // The loop skips headers and other rows until the first AgendaItem, whose index is
            // used as both position and id.
            while (!(list.getAdapter().getItem(at) instanceof AgendaItem)) {
                at++;
            }
            list.performItemClick(null, at, at);
            settle(300);
            Fragment event = fragmentIn(activity, R.id.content_frame);
            // An event may open either as native detail or as web content.
            assertTrue(view[0] + " " + event, event instanceof NewsDetailFragment || event instanceof WebViewFragment);
            // showContent and a settle come between rounds, so the next openFromMenu starts with
            // the event no longer in front.
            activity.showContent();
            settle(200);
        }

        // an agenda view served with a style of its own, such as shopping, lists as the plain agenda
        AppView shopping = ViewDataUtils.findViewByIdentifier("agenda-beeld");
        shopping.setSubviewType("shopping");
        // update() stores the changed subview type, so the next openFromMenu reads it.
        shopping.update();
        Fragment agenda = openFromMenu(activity, "agenda-beeld");
        waitForText(((PullToRefreshAdapterViewBase<?>) agenda.getView().findViewById(R.id.listView)).getRefreshableView(), "Schepen in olieverf");
        // and lists the view's own coupons, which belong to no item
        AppView withCoupons = ViewDataUtils.findViewByIdentifier("agenda");
        withCoupons.setSubviewType("shopping");
        withCoupons.update();
        agenda = openFromMenu(activity, "agenda");
        waitForText(((PullToRefreshAdapterViewBase<?>) agenda.getView().findViewById(R.id.listView)).getRefreshableView(), "Harbour concert");
        // Laying out the whole window binds the shopping-style rows, coupons included; the test
        // fails if that binding throws.
        layout(activity.getWindow().getDecorView());
    }

    @Test
    public void agendaPullBulgesTheCurveAsFarAsThePull() {
        ManagerActivity activity = launch();
        Fragment agenda = openFromMenu(activity, "agenda");
        final PullToRefreshListView pull = (PullToRefreshListView) agenda.getView().findViewById(R.id.listView);
        waitForText(pull.getRefreshableView(), "Harbour concert");
        // The first load's refresh must be over before the touches, or they would not start a new
        // pull.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !pull.isRefreshing();
            }
        });
        layout(activity.getWindow().getDecorView());
        long now = SystemClock.uptimeMillis();
        // The finger goes down at y 100 and moves to 150, 200, 250 and 300, a 200 px drag with no
        // UP until the curve has been measured.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 300; y += 50) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        settle(100);
        PullToRefreshView bulge = (PullToRefreshView) agenda.getView().findViewById(R.id.pullToRefreshView);
        // the window reports the scroll to its observers when it draws its next frame (Robolectric draws none)
        bulge.onScrollChanged();
        final RectF curve = new RectF();
        // The Canvas subclass draws nothing; it records the bounds of each path it is given, so
        // curve holds the last path drawn.
        bulge.draw(new Canvas(Bitmap.createBitmap(1080, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                path.computeBounds(curve, true);
            }
        });
        assertTrue(pull.getScrollY() < 0);
        // The curve's height must equal the pull distance within 1 px; for example, a scrollY of
        // -90 needs a height between 89 and 91.
        assertEquals(curve.toString(), -pull.getScrollY(), curve.height(), 1f);
        // The UP event ends the gesture left open above.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    /** Pulls the list down from its top, as a finger does, once no request is under way; waits for the refresh to end. */
    private static void pullToRefresh(final PullToRefreshListView pull) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Running and queued calls must both be zero, so that the pull does not overlap a
                // page load that is still in flight.
                return ContentApi.getClient().dispatcher().runningCallsCount() + ContentApi.getClient().dispatcher().queuedCallsCount() == 0;
            }
        });
        // The list is moved to its first row and laid out, so the drag starts from the top.
        pull.getRefreshableView().setSelection(0);
        layout(pull);
        long now = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Sixteen moves from y 150 to 900 in steps of 50 give an 800 px drag before the finger
        // lifts.
        for (int y = 150; y <= 900; y += 50) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 900, 0));
        // Refreshing must already be true right after the UP, before any settle.
        assertTrue(pull.isRefreshing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !pull.isRefreshing();
            }
        });
    }

    /**
     * Counts only NewsItem entries in the wrapped adapter's items, so headers and the "load more"
     * footer are not counted.
     */
    private static int newsCount(ListAdapter adapter) {
        int n = 0;
        // the rows' items, without the headers and the "load more" footer
        for (Object item : ((NewsAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter()).getItems()) {
            if (item instanceof NewsItem) {
                n++;
            }
        }
        return n;
    }

    /**
     * Finds the adapter position of the news item with this id, clicks it and settles; the test
     * fails if no such item is shown.
     */
    private static void clickNews(ListView list, long id) {
        layout(list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof NewsItem && ((NewsItem) o).getId() == id) {
                list.performItemClick(null, i, i);
                settle(300);
                return;
            }
        }
        fail("no news item " + id);
    }

    /**
     * Lays the view out again on every check, because new rows become child views only after a
     * layout pass.
     */
    static void waitForText(final View list, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(list);
                return texts(list).contains(text);
            }
        });
    }

    /** Taps the view's entry in the side menu, as the user does. */
    static Fragment openFromMenu(ManagerActivity activity, String identifier) {
        // The guide is closed and the activity settled before the drawer's list is read.
        activity.closeGuide();
        settle(200);
        ListView menu = (ListView) fragmentIn(activity, R.id.left_drawer).getView().findViewById(R.id.list);
        layout(menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            Object o = menu.getAdapter().getItem(i);
            // Entries are matched by their AppView identifier, not by their label, so this works
            // in any language.
            if (o instanceof AppView && identifier.equals(((AppView) o).getIdentifier())) {
                menu.performItemClick(null, i, i);
                settle(300);
                return fragmentIn(activity, R.id.content_frame);
            }
        }
        // views shown only inside an ad group have no menu entry; the menu's path opens them
        ViewNavigator.openAppView(ViewDataUtils.findViewByIdentifier(identifier), activity, true);
        settle(300);
        return fragmentIn(activity, R.id.content_frame);
    }
}
