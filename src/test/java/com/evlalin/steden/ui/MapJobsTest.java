/*
 * Tests the parking, towns and default map screens by getting the GoogleMap through readyMap and
 * sending touch events at map coordinates through tap. Markers are added by background clustering,
 * so tests either tap repeatedly inside waitFor until the content frame changes, or read
 * MapViewFragment's private clusterManager by reflection and poll its marker collections. Further
 * tests check the contact intents and the city switch on a city-app detail screen, that parking
 * marker icons differ by free count, and that markers survive repeated or pending reloads.
 */
package com.evlalin.steden.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.ContactData;
import com.evlalin.steden.ui.fragment.CityAppDetailFragment;
import com.evlalin.steden.util.AppPrefs;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import java.util.List;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.AppTestBase;
import com.evlalin.steden.ui.activity.ManagerActivity;
import com.evlalin.steden.ui.fragment.MapViewFragment;
import com.evlalin.steden.ui.fragment.VenueDetailFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

public class MapJobsTest extends AppTestBase {

    @Test
    public void parkingMapStartsAtViewAndTapOnMarkerOpensVenue() {
        ManagerActivity activity = launch();
        // the map's blue dot relies on permissions granted at install, which a target below 23 gets
        assertTrue(activity.getApplicationInfo().targetSdkVersion < android.os.Build.VERSION_CODES.M);
        VenueJobsTest.openFromMenu(activity, "Parking");
        assertTrue(fragmentIn(activity, R.id.content_frame) instanceof MapViewFragment);
        GoogleMap map = readyMap(activity);
        // The wait gives the camera time to move to its start position before its target is read.
        settle(1500);
        // A delta of 0.01 degrees allows for rounding in the camera target.
        assertEquals(51.91, map.getCameraPosition().target.latitude, 0.01);
        assertEquals(4.47, map.getCameraPosition().target.longitude, 0.01);

        // Final copies let the anonymous Callable use the activity and map.
        final ManagerActivity host = activity;
        final GoogleMap shown = map;
        // markers appear once the served items are clustered (background work); tap until one is hit
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll taps again, since on earlier tries the marker may not have been added
                // yet.
                tap(host, shown, new LatLng(51.9125, 4.4705));
                return !(fragmentIn(host, R.id.content_frame) instanceof MapViewFragment);
            }
        });
        Fragment venue = fragmentIn(activity, R.id.content_frame);
        assertTrue(String.valueOf(venue), venue instanceof VenueDetailFragment);
        layout(venue.getView());
        assertTrue(texts(venue.getView()).toString(), texts(venue.getView()).contains("Garage Kade"));
    }

    @Test
    public void townsMapPutsCityAppsOnTheMapAndTapOpensItsDetails() {
        ManagerActivity activity = launch();
        VenueJobsTest.openFromMenu(activity, "Towns");
        tapUntilOpened(activity, readyMap(activity), new LatLng(51.91, 4.47));
        Fragment detail = fragmentIn(activity, R.id.content_frame);
        assertTrue(String.valueOf(detail), detail instanceof CityAppDetailFragment);
        layout(detail.getView());
        List<String> shown = texts(detail.getView());
        assertTrue(shown.toString(), shown.contains("Havenstad") && shown.contains("Town by the harbour"));
        // two screenshots, each followed by its space
        assertEquals(4, ((ViewGroup) detail.getView().findViewById(R.id.image_slider_content)).getChildCount());
    }

    @Test
    public void cityAppContactButtonsStartCallEmailAndWebsite() {
        ManagerActivity activity = launch();
        // A ContactData row with id 461 is stored before the detail opens; the call, email and
        // website buttons below must use its phone number, address and URL.
        CityApp.getDaoSession().getContactDataDao().insertOrReplace(new ContactData(461L, "steden", null, null, null, null,
                "steden@havenstad.example", null, null, null, null, null, "010-5550150", null, null, "http://havenstad.example/", null));
        VenueJobsTest.openFromMenu(activity, "Towns");
        tapUntilOpened(activity, readyMap(activity), new LatLng(51.91, 4.47));
        View detail = fragmentIn(activity, R.id.content_frame).getView();

        detail.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-5550150", dial.getData().toString());

        // The email button's id comes from the Google Play services R class, and the started
        // activity is a chooser whose EXTRA_INTENT holds the ACTION_SEND.
        detail.findViewById(com.google.android.gms.R.id.email).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("steden@havenstad.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        detail.findViewById(R.id.website).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://havenstad.example/", web.getData().toString());
    }

    @Test
    public void cityAppSwitchButtonOpensThatCity() {
        ManagerActivity activity = launch();
        VenueJobsTest.openFromMenu(activity, "Towns");
        tapUntilOpened(activity, readyMap(activity), new LatLng(52.23, 4.42));
        View detail = fragmentIn(activity, R.id.content_frame).getView();
        assertTrue(texts(detail).toString(), texts(detail).contains("Duinwijk"));

        // The chosen city is saved at once, but its data arrives later, so the test polls until
        // the view "dw-strand" is stored before checking the chosen app.
        detail.findViewById(R.id.switch_button).performClick();
        assertEquals("duinwijk", AppPrefs.getChosenCityIdentifier(activity));
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CityApp.getDaoSession().getAppViewDao().queryBuilder()
                        .where(com.evlalin.steden.data.AppViewDao.Properties.Identifier.eq("dw-strand")).count() == 1;
            }
        });
        assertEquals("duinwijk", CityApp.getChosenApp().getIdentifier());
    }

    @Test
    public void parkingMarkersShowTheirFreeCounts() throws Exception {
        ManagerActivity activity = launch();
        VenueJobsTest.openFromMenu(activity, "Parking");
        readyMap(activity);
        final ClusterManager<?> clusters = clusterManager(activity);
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two parking venues are served here, so two single markers mean clustering has
                // finished.
                return clusters.getMarkerCollection().getMarkers().size() == 2;
            }
        });
        // the map reloads when ready and again on the fetched page; reloads in a row keep each venue once
        for (int i = 0; i < 4; i++) {
            ((MapViewFragment) fragmentIn(activity, R.id.content_frame)).reloadItems();
        }
        settle(500);
        // After four reloads in a row and a settle, the count must still be two, so no venue was
        // added twice.
        assertEquals(2, clusters.getMarkerCollection().getMarkers().size());
        Bitmap full = null;
        Bitmap none = null;
        for (Marker marker : clusters.getMarkerCollection().getMarkers()) {
            // Markers are told apart by latitude: the one north of 51.912 is taken as the
            // full-count marker, the other as the zero-count one.
            if (marker.getPosition().latitude > 51.912) {
                full = marker.getIcon().getBitmap();
            } else {
                none = marker.getIcon().getBitmap();
            }
        }
        // "42" on green and "0" on red
        assertTrue(full.getWidth() + " vs " + none.getWidth(), full.getWidth() > none.getWidth());
        assertEquals(activity.getResources().getColor(R.color.parking_indicator_green), full.getPixel(1, 1));
        assertEquals(activity.getResources().getColor(R.color.parking_indicator_red), none.getPixel(1, 1));
    }

    @Test
    public void defaultMapShowsTheViewsVenuesAndAClusterOnOneSpotListsThem() throws Exception {
        ManagerActivity activity = launch();
        VenueJobsTest.openFromMenu(activity, "Map");
        GoogleMap map = readyMap(activity);
        final ClusterManager<?> clusters = clusterManager(activity);
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for exactly one single marker and one cluster marker, so clustering is
                // done before the tap.
                return clusters.getMarkerCollection().getMarkers().size() == 1
                        && clusters.getClusterMarkerCollection().getMarkers().size() == 1;
            }
        });
        // Tapping the cluster's spot must open a support AlertDialog whose list names the venues
        // in that cluster.
        tap(activity, map, new LatLng(51.905, 4.46));
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView list = ((android.support.v7.app.AlertDialog) picker).getListView();
        layout(list);
        assertTrue(texts(list).toString(), texts(list).contains("Vuurtoren") && texts(list).contains("Loodskantoor"));

        // Picking the first entry must open that venue's detail.
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle(300);
        assertTrue(fragmentIn(activity, R.id.content_frame) instanceof VenueDetailFragment);
    }

    @Test
    public void markersStayWhileTheMapReloads() throws Exception {
        ManagerActivity activity = launch();
        VenueJobsTest.openFromMenu(activity, "Map");
        GoogleMap map = readyMap(activity);
        final ClusterManager<?> clusters = clusterManager(activity);
        // Cast to ThreadPoolExecutor so getActiveCount can show when no background task is
        // running.
        final java.util.concurrent.ThreadPoolExecutor executor = (java.util.concurrent.ThreadPoolExecutor) CityApp.getInstance().getExecutor();
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until markers are shown and neither a background task nor an HTTP call is
                // running, so the reload below is the only one under way.
                return clusters.getMarkerCollection().getMarkers().size() == 1 && executor.getActiveCount() == 0
                        && com.evlalin.steden.api.ContentApi.getClient().dispatcher().runningCallsCount() == 0;
            }
        });
        settle(300);
        // a reload is under way (held at its database read) while the user zooms in
        android.database.sqlite.SQLiteDatabase db = CityApp.getDaoSession().getDatabase();
        // Keeping this transaction open stalls the reload's database read on its worker thread
        // until endTransaction in the finally block, so the zoom happens mid-reload.
        db.beginTransaction();
        try {
            ((MapViewFragment) fragmentIn(activity, R.id.content_frame)).reloadItems();
            settle(300);
            map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, map.getCameraPosition().zoom + 1));
            settle(1000);
            // While the reload is held and after the zoom re-clusters, the one marker and the one
            // cluster marker must still be present.
            assertEquals(1, clusters.getMarkerCollection().getMarkers().size());
            assertEquals(1, clusters.getClusterMarkerCollection().getMarkers().size());
        } finally {
            db.endTransaction();
        }
    }

    private ClusterManager<?> clusterManager(ManagerActivity activity) throws Exception {
        // The field is private, so reflection reads it from the MapViewFragment in the content
        // frame; a rename of that field makes this throw NoSuchFieldException.
        java.lang.reflect.Field field = MapViewFragment.class.getDeclaredField("clusterManager");
        field.setAccessible(true);
        return (ClusterManager<?>) field.get(fragmentIn(activity, R.id.content_frame));
    }

    /** Markers appear once the items are clustered (background work); taps until one opens something. */
    private void tapUntilOpened(final ManagerActivity activity, final GoogleMap map, final LatLng where) {
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                tap(activity, map, where);
                return !(fragmentIn(activity, R.id.content_frame) instanceof MapViewFragment);
            }
        });
    }

    private GoogleMap readyMap(ManagerActivity activity) {
        MapView mapView = (MapView) fragmentIn(activity, R.id.content_frame).getView().findViewById(R.id.mapview);
        final GoogleMap[] ready = new GoogleMap[1];
        // The callback stores the map in a one-element array the loop below can poll.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                ready[0] = googleMap;
            }
        });
        // Each round lays out the window and settles 50 ms; up to 50 rounds give about 2.5 s of
        // settling before the assertion fails.
        for (int i = 0; i < 50 && ready[0] == null; i++) {
            layout(activity.getWindow().getDecorView());
            settle(50);
        }
        assertTrue("map ready", ready[0] != null);
        return ready[0];
    }

    private void tap(ManagerActivity activity, GoogleMap map, LatLng where) {
        MapView mapView = (MapView) fragmentIn(activity, R.id.content_frame).getView().findViewById(R.id.mapview);
        // The map's projection turns the coordinate into screen pixels; down and up are sent at
        // the same point, 5 px above it and 50 ms apart, forming one tap.
        Point p = map.getProjection().toScreenLocation(where);
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
        // Settling and laying out again let the tap's result, a new fragment or a dialog, appear
        // before the caller checks.
        settle(100);
        layout(activity.getWindow().getDecorView());
    }
}
