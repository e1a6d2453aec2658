// Stand-in for com.google.android.gms.maps.model.VisibleRegion (Google Play services maps, not served by any registry).
package com.google.android.gms.maps.model;

/**
 * The smallest bounds that hold the map's viewport.
 */
public final class VisibleRegion {
    /**
     * Holds only the bounds; the real one also has the four corner points.
     */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
