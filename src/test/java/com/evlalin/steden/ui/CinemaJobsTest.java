/*
 * Drives the cinema screens through ManagerActivity, using the menu, list and text-wait helpers of
 * VenueJobsTest. The tests cover opening a cinema from a venue list, opening a cinema menu entry
 * directly, and the cinema's detail tab. The third test writes an edited copy of the packaged
 * app.json into a temporary folder and sets the "content.data" system property to it before
 * syncing. The After method clears that property so later tests read the packaged data again.
 */
package com.evlalin.steden.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.AppTestBase;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.api.ContentApi;
import com.evlalin.steden.api.ValueState;
import com.evlalin.steden.data.OpeningHoursDao;
import com.evlalin.steden.ui.activity.ManagerActivity;
import com.evlalin.steden.ui.fragment.CinemaDetailFragment;
import com.evlalin.steden.ui.fragment.CinemaFragment;
import com.evlalin.steden.ui.fragment.WebViewFragment;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class CinemaJobsTest extends AppTestBase {

    @Test
    public void cinemaShowsMoviesPerDayAndTapOpensMoviePage() {
        ManagerActivity activity = launch();
        VenueJobsTest.openFromMenu(activity, "Cinema");
        ListView venues = VenueJobsTest.venueList(activity);
        VenueJobsTest.waitForText(venues, "Bioscoop Zeezicht");
        VenueJobsTest.clickRow(venues, "Bioscoop Zeezicht");
        assertTrue(fragmentIn(activity, R.id.content_frame) instanceof CinemaFragment);
        final View cinema = fragmentIn(activity, R.id.content_frame).getView();
        VenueJobsTest.waitForText(cinema, "Bioscoop Zeezicht");

        ViewPager pager = (ViewPager) cinema.findViewById(R.id.viewpager);
        // The message names the pages as days plus a detail page, so fewer than two pages means no
        // day was listed.
        assertTrue("days + detail page: " + pager.getAdapter().getCount(), pager.getAdapter().getCount() >= 2);
        ListView movies = (ListView) pager.findViewById(R.id.movieList);
        VenueJobsTest.waitForText(movies, "De Vuurtoren");

        // Tapping a movie row must replace the cinema fragment in the content frame with a
        // WebViewFragment.
        VenueJobsTest.clickRow(movies, "De Vuurtoren");
        assertTrue(fragmentIn(activity, R.id.content_frame) instanceof WebViewFragment);
    }

    @Test
    public void cinemaLocationOpensStraightAndLastTabShowsDetails() {
        ManagerActivity activity = launch();
        // This menu entry leads straight to a CinemaFragment, with no venue list in between.
        VenueJobsTest.openFromMenu(activity, "Filmhuis");
        final Fragment cinema = fragmentIn(activity, R.id.content_frame);
        assertTrue(String.valueOf(cinema), cinema instanceof CinemaFragment);
        VenueJobsTest.waitForText(cinema.getView(), "Filmhuis De Loods");

        final ViewPager pager = (ViewPager) cinema.getView().findViewById(R.id.viewpager);
        // The last pager page is the detail tab; its fragment joins the cinema's child fragment
        // manager only once the pager creates it, hence the wait.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cinema.getChildFragmentManager().getFragments().size() > 0;
            }
        });
        CinemaDetailFragment detail = null;
        // The child list can hold other pages too, so the detail fragment is picked out by type.
        for (Fragment f : cinema.getChildFragmentManager().getFragments()) {
            if (f instanceof CinemaDetailFragment) {
                detail = (CinemaDetailFragment) f;
            }
        }
        assertTrue(cinema.getChildFragmentManager().getFragments().toString(), detail != null);
        layout(detail.getView());
        assertTrue(texts(detail.getView()).toString(), texts(detail.getView()).contains("Filmhuis De Loods"));
        // the cinema has a share link and no other buttons: its share button shows
        assertTrue(texts(detail.getView()).toString(), texts(detail.getView()).contains("Share"));
    }

    @Test
    public void aCinemaInAViewWithCapitalsListsEachMovieOnceWhenSyncedAgain() throws Exception {
        InputStream in = getClass().getClassLoader().getResourceAsStream("stubs/server/havenstad/app.json");
        // Renaming the key "filmhuis" to "FilmHuis" gives the view a name with capitals, and one
        // opening-hours entry is inserted after the address "Loodsweg 7", so the sync has hours to
        // store.
        String app = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("\"filmhuis\":", "\"FilmHuis\":")
                .replace("\"address\": \"Loodsweg 7\",", "\"address\": \"Loodsweg 7\", \"opening_hours\": [{\"day\": 0, \"start\": \"09:00\", \"end\": \"17:00\"}],");
        File data = Files.createTempDirectory("content-data").toFile();
        new File(data, "havenstad").mkdir();
        Files.write(new File(data, "havenstad/app.json").toPath(), app.getBytes(StandardCharsets.UTF_8));
        // Set before launch so the fetch below reads the edited file; servePackagedData clears it
        // after the test.
        System.setProperty("content.data", data.getPath());

        ManagerActivity activity = launch();
        // A one-element array lets the anonymous callback set a flag the method can poll; only the
        // fact that the callback ran is checked, not the result.
        final boolean[] synced = {false};
        ContentApi.fetchAppInfo(new ContentApi.Callback<Void>() {
            @Override
            public void onResult(ValueState<Void> result, long requestId) {
                synced[0] = true;
            }
        }, CityApp.getConfig());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return synced[0];
            }
        });
        // The menu entry is opened only after the explicit fetch has finished, so the list
        // reflects the data synced again.
        VenueJobsTest.openFromMenu(activity, "Filmhuis");
        ListView movies = (ListView) fragmentIn(activity, R.id.content_frame).getView().findViewById(R.id.viewpager).findViewById(R.id.movieList);
        VenueJobsTest.waitForText(movies, "De Vuurtoren");
        // A movie stored twice would show as two rows, so the frequency must be exactly 1; venue
        // id 153 must likewise hold exactly one opening-hours row.
        assertEquals(1, Collections.frequency(texts(movies), "De Vuurtoren"));
        assertEquals(1, CityApp.getDaoSession().getOpeningHoursDao().queryBuilder().where(OpeningHoursDao.Properties.VenueId.eq(153L)).count());
    }

    @After
    public void servePackagedData() {
        System.clearProperty("content.data");
    }
}
