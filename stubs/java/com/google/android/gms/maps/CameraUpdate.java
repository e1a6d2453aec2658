// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services maps, not served by any registry).
package com.google.android.gms.maps;

import android.graphics.Rect;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move made by CameraUpdateFactory: either a target and zoom, or bounds to fit.
 */
public final class CameraUpdate {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int boundsPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int boundsPadding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.boundsPadding = boundsPadding;
    }

    static float clampZoom(double zoom) {
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    CameraPosition apply(int width, int height, Rect mapPadding, float density) {
        if (bounds == null) {
            return new CameraPosition(target, clampZoom(zoom));
        }
        if (width == 0 || height == 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                    + "Most likely, layout has not yet occured for the map view.");
        }
        double west = Projection.mercatorX(bounds.southwest.longitude);
        double east = Projection.mercatorX(bounds.northeast.longitude);
        if (east < west) {
            east += 1.0;
        }
        double north = Projection.mercatorY(bounds.northeast.latitude);
        double south = Projection.mercatorY(bounds.southwest.latitude);
        double availableWidth = Math.max(1, width - mapPadding.left - mapPadding.right - 2 * boundsPadding);
        double availableHeight = Math.max(1, height - mapPadding.top - mapPadding.bottom - 2 * boundsPadding);
        double tile = Projection.tileSize(density);
        double fit = MAX_ZOOM;
        if (east > west) {
            fit = Math.min(fit, Math.log(availableWidth / ((east - west) * tile)) / Math.log(2));
        }
        if (south > north) {
            fit = Math.min(fit, Math.log(availableHeight / ((south - north) * tile)) / Math.log(2));
        }
        return new CameraPosition(Projection.fromMercator((west + east) / 2.0, (north + south) / 2.0), clampZoom(fit));
    }
}
