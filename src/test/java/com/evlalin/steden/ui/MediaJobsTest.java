/*
 * Robolectric UI tests for the weather, matches, P2000 and radio views, each opened from a
 * launched ManagerActivity, mostly through the openFromMenu helper of NewsAgendaJobsTest. Each
 * test opens a view and waits on a condition that holds only once served content has been bound to
 * its widgets. It then checks the shown texts, the fragment now in content_frame, or the player's
 * state. One test instead waits for the ContentApi client's dispatcher to drain, and then checks
 * where a back press left the activity.
 */
package com.evlalin.steden.ui;

import static com.evlalin.steden.ui.NewsAgendaJobsTest.openFromMenu;
import static com.evlalin.steden.ui.NewsAgendaJobsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.AppTestBase;
import com.evlalin.steden.api.ContentApi;
import com.evlalin.steden.api.ViewDataUtils;
import com.evlalin.steden.data.P2000Item;
import com.evlalin.steden.ui.activity.ManagerActivity;
import com.evlalin.steden.ui.fragment.P2000DetailFragment;
import com.evlalin.steden.ui.fragment.RadioStreamFragment;
import com.evlalin.steden.ui.fragment.WeatherFragment;
import com.evlalin.steden.ui.fragment.WedstrijdViewFragment;
import com.evlalin.steden.util.ViewNavigator;
import com.google.android.exoplayer2.ExoPlayer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

public class MediaJobsTest extends AppTestBase {

    @Test
    public void weatherShowsCurrentWeatherAndForecastRows() {
        ManagerActivity activity = launch();
        final Fragment weather = openFromMenu(activity, "weer");
        assertTrue(weather instanceof WeatherFragment);
        // Two or more children in llWeatherViews is taken as the current-weather block plus at
        // least one forecast row having been added; reading the temperature before that could see
        // an unbound text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) weather.getView().findViewById(R.id.llWeatherViews)).getChildCount() >= 2;
            }
        });
        String today = ((TextView) weather.getView().findViewById(R.id.txtTemperatureToday)).getText().toString();
        // The pattern allows an optional minus sign and then digits only, so "12" and "-3" pass
        // while "" or "12°" fail; the text doubles as the failure message.
        assertTrue(today, today.matches("-?\\d+"));
    }

    @Test
    public void matchesListClubsAndDates() {
        ManagerActivity activity = launch();
        Fragment matches = openFromMenu(activity, "wedstrijden");
        assertTrue(matches instanceof WedstrijdViewFragment);
        waitForText(matches.getView(), "VV Polder");
        List<String> shown = texts(matches.getView());
        // The match row shows "home - away" as one string and the club also appears as its own
        // text, so both strings must be among the shown texts.
        assertTrue(shown.toString(), shown.contains("HV Havenstad - VV Polder") && shown.contains("VV Polder"));
    }

    @Test
    public void matchesLeftBeforeTheyLoadCloseQuietly() {
        ManagerActivity activity = launch();
        // This test calls ViewNavigator directly instead of openFromMenu, so it closes the guide
        // and settles itself first.
        activity.closeGuide();
        settle(200);
        // Opening directly, with no settle afterwards, lets the back press come while the matches
        // request is still under way.
        ViewNavigator.openAppView(ViewDataUtils.findViewByIdentifier("wedstrijden"), activity, true);
        // Running the pending commit at once makes the instanceof check see the fragment without
        // settling, which would give the request time to finish.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(fragmentIn(activity, R.id.content_frame) instanceof WedstrijdViewFragment);
        // back before the matches have come in; their answer then finds the screen closing
        activity.onBackPressed();
        // Zero running calls means the matches answer has been delivered to a fragment that is
        // already leaving; the test fails if handling it breaks.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ContentApi.getClient().dispatcher().runningCallsCount() == 0;
            }
        });
        settle(300);
        assertTrue(String.valueOf(fragmentIn(activity, R.id.content_frame)), !(fragmentIn(activity, R.id.content_frame) instanceof WedstrijdViewFragment));
    }

    @Test
    public void p2000ListsMessagesAndOpensTheirDetail() {
        ManagerActivity activity = launch();
        Fragment p2000 = openFromMenu(activity, "p2000");
        // PullToRefreshListView wraps the real ListView; getRefreshableView gives the inner list
        // whose adapter holds the rows.
        ListView list = ((PullToRefreshListView) p2000.getView().findViewById(R.id.listView)).getRefreshableView();
        waitForText(list, "Brandweer naar Kade");
        // The adapter can hold entries that are not P2000Item, so the first P2000Item is clicked,
        // with a null view and its index as both position and id, and the loop stops.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof P2000Item) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        settle(300);
        Fragment detail = fragmentIn(activity, R.id.content_frame);
        assertTrue(String.valueOf(detail), detail instanceof P2000DetailFragment);
        // Laid out so that texts reads the detail's bound child views.
        layout(detail.getView());
        List<String> shown = texts(detail.getView());
        assertTrue(shown.toString(), shown.contains("Kleine brand in container"));
    }

    @Test
    public void radioPlaysTheServedStreamAndStopsOnRequest() {
        ManagerActivity activity = launch();
        // The cast is needed to reach getPlayer.
        final RadioStreamFragment radio = (RadioStreamFragment) openFromMenu(activity, "radio-haven");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return radio.getPlayer().getPlaybackState() == ExoPlayer.STATE_READY;
            }
        });
        // the waveform is drawn frame after frame while the stream plays
        radio.getView().findViewById(R.id.radio_waveform).draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        ImageButton playPause = (ImageButton) radio.getView().findViewById(R.id.btnPlayPause);
        // The shadow reports which resource the button's drawable was created from, so while
        // playing the pause icon must be shown and the loading indicator gone.
        assertEquals(R.drawable.icon_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, radio.getView().findViewById(R.id.loadingIndicator).getVisibility());

        // The click toggles playback; after a settle the icon must be the play icon and
        // playWhenReady false.
        playPause.performClick();
        settle(200);
        assertEquals(R.drawable.icon_play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        assertTrue(!radio.getPlayer().getPlayWhenReady());
    }
}
