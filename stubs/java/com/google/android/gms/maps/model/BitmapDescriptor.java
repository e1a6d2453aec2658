// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services maps, not served by any registry).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * An image for a marker.
 */
public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Stand-in only: the map view reads the image to draw and hit-test markers. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
