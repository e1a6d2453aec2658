// Stand-in for com.google.android.gms.maps.Projection (Google Play services maps, not served by any registry).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Converts between screen pixels and LatLng for the camera and view size it was taken with
 * (Web Mercator, 256dp tiles, no tilt or bearing). It does not follow later camera moves, so it
 * may be read from any thread.
 */
public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double centerX;
    private final double centerY;
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, Rect padding, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.centerX = (padding.left + width - padding.right) / 2.0;
        this.centerY = (padding.top + height - padding.bottom) / 2.0;
        this.worldSize = tileSize(density) * Math.pow(2.0, camera.zoom);
    }

    double centerX() {
        return centerX;
    }

    double centerY() {
        return centerY;
    }

    static double tileSize(float density) {
        return 256.0 * density;
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, 0 at the top (about 85.05 degrees north). */
    static double mercatorY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static LatLng fromMercator(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
        return new LatLng(latitude, x * 360.0 - 180.0);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = mercatorX(location.longitude) - mercatorX(camera.target.longitude);
        // The nearer copy of a point wins where the world repeats east and west.
        dx -= Math.floor(dx + 0.5);
        double dy = mercatorY(location.latitude) - mercatorY(camera.target.latitude);
        return new Point((int) Math.round(centerX + dx * worldSize), (int) Math.round(centerY + dy * worldSize));
    }

    LatLng fromScreen(double x, double y) {
        return fromMercator(mercatorX(camera.target.longitude) + (x - centerX) / worldSize,
                mercatorY(camera.target.latitude) + (y - centerY) / worldSize);
    }

    /** Metres on the ground per screen pixel at the given latitude. */
    double metersPerPixel(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * 2.0 * Math.PI * 6371009.0 / worldSize;
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farRight = fromScreen(width, 0);
        LatLng nearLeft = fromScreen(0, height);
        LatLngBounds bounds;
        if (width >= worldSize) {
            // The whole world fits across the view.
            bounds = new LatLngBounds(new LatLng(nearLeft.latitude, -180.0), new LatLng(farRight.latitude, Math.nextDown(180.0)));
        } else {
            bounds = new LatLngBounds(nearLeft, farRight);
        }
        return new VisibleRegion(bounds);
    }
}
