// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Play services maps, not served by any registry).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** The marker keeps its own copy, so later changes to the bitmap do not show. */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image.copy(image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888, false));
    }
}
