package com.evlalin.steden.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Point;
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
import org.robolectric.RuntimeEnvironment;

public class MapJobsTest extends AppTestBase {

    @Test
    public void parkingMapStartsAtViewAndTapOnMarkerOpensVenue() {
        ManagerActivity activity = launchWithLocation();
        VenueJobsTest.openFromMenu(activity, "Parking");
        assertTrue(fragmentIn(activity, R.id.content_frame) instanceof MapViewFragment);
        GoogleMap map = readyMap(activity);
        settle(1500);
        assertEquals(51.91, map.getCameraPosition().target.latitude, 0.01);
        assertEquals(4.47, map.getCameraPosition().target.longitude, 0.01);

        final ManagerActivity host = activity;
        final GoogleMap shown = map;
        // markers appear once the served items are clustered (background work); tap until one is hit
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                tap(host, shown, new LatLng(51.9125, 4.4705));
                return !(fragmentIn(host, R.id.content_frame) instanceof MapViewFragment);
            }
        });
        Fragment venue = fragmentIn(activity, R.id.content_frame);
        assertTrue(String.valueOf(venue), venue instanceof VenueDetailFragment);
        layout(venue.getView());
        assertTrue(texts(venue.getView()).toString(), texts(venue.getView()).contains("Garage Kade"));
    }

    private ManagerActivity launchWithLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return launch();
    }

    private GoogleMap readyMap(ManagerActivity activity) {
        MapView mapView = (MapView) fragmentIn(activity, R.id.content_frame).getView().findViewById(R.id.mapview);
        final GoogleMap[] ready = new GoogleMap[1];
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                ready[0] = googleMap;
            }
        });
        for (int i = 0; i < 50 && ready[0] == null; i++) {
            layout(activity.getWindow().getDecorView());
            settle(50);
        }
        assertTrue("map ready", ready[0] != null);
        return ready[0];
    }

    private void tap(ManagerActivity activity, GoogleMap map, LatLng where) {
        MapView mapView = (MapView) fragmentIn(activity, R.id.content_frame).getView().findViewById(R.id.mapview);
        Point p = map.getProjection().toScreenLocation(where);
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
        settle(100);
        layout(activity.getWindow().getDecorView());
    }
}
