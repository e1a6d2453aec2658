// Stand-in for com.google.android.gms.maps.MapsInitializer (Google Play services maps, not served by any registry).
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * The real one loads the maps engine from Play services; the stand-in needs nothing loaded.
 */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        // Always SUCCESS here; the real call can return an error code.
        return ConnectionResult.SUCCESS;
    }
}
