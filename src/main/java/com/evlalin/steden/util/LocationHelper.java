package com.evlalin.steden.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evlalin.steden.CityApp;
import com.evlalin.steden.api.AppEvent;

import java.util.List;

/**
 * One-shot location requests on the main looper. Every outcome goes to the caller's callback and
 * is also posted on the bus, as LOCATION_CHANGED with the new fix or NO_LOCATION_AVAILABLE.
 */
public class LocationHelper {

    public interface LocationCallback {
        void onLocationReceived(Location location);

        void onLocationError();
    }

    /**
     * A fix this helper received.
     */
    public static class TimestampedLocation {
        private final Location location;

        public TimestampedLocation(Location location) {
            this.location = location;
        }

        public Location getLocation() {
            return location;
        }
    }

    /**
     * Written only in onLocationChanged, which runs on the main looper.
     */
    private static TimestampedLocation lastFix;

    /**
     * The last fix a request delivered, or null before the first one.
     */
    public static TimestampedLocation getLastFix() {
        return lastFix;
    }

    /**
     * The newest location any enabled provider remembers; null without one or without permission.
     */
    public static Location getLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // The newest by fix time wins, whatever its accuracy.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    /**
     * Asks every enabled provider for a fix; the first one to answer wins. When none answers within
     * timeout milliseconds, or no provider can be used, the request fails.
     */
    public static void requestLocation(final LocationCallback callback, long timeout) {
        final LocationManager locationManager = (LocationManager) CityApp.getAppContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // Updates and timeout both run on the main looper, so they never run at once, and
        // whichever comes first cancels the other. The handler is new for each request, so
        // clearing it removes only this request's timeout.
        final Handler handler = new Handler(Looper.getMainLooper());

        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Cancels the timeout first, so this fix does not also report a failure.
                handler.removeCallbacksAndMessages(null);
                // The one listener was registered with every provider; this unregisters it from
                // all of them.
                locationManager.removeUpdates(this);
                lastFix = new TimestampedLocation(location);
                callback.onLocationReceived(location);
                // lastFix is set before the callback, and the bus gets the same object.
                CityApp.getEventBus().post(new AppEvent(AppEvent.EventType.LOCATION_CHANGED, lastFix));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        try {
            List<String> providers = locationManager.getProviders(true);
            if (providers.isEmpty()) {
                // No provider to ask: fails at once, and no timeout is posted.
                fail(callback);
                return;
            }
            for (String provider : providers) {
                // 0 ms and 0 m: no minimum time or distance, so the first fix is reported at once.
                locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Unregisters the providers that were added before the exception.
            locationManager.removeUpdates(listener);
            fail(callback);
            // Returns before the timeout is posted, so the failure is reported only once.
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                locationManager.removeUpdates(listener);
                fail(callback);
            }
        }, timeout);
    }

    private static void fail(LocationCallback callback) {
        // The callback runs before the bus post.
        callback.onLocationError();
        CityApp.getEventBus().post(new AppEvent(AppEvent.EventType.NO_LOCATION_AVAILABLE));
    }
}
