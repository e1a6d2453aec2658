// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Play services maps, not served by any registry).
package com.google.android.gms.maps.model;

/**
 * Where the camera looks: the target at the centre of the map and the zoom level.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
