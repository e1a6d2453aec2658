// Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services maps, not served by any registry).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of one MapView. No tiles are drawn: it keeps its markers, circles and camera in memory,
 * draws markers and circles on the view's plain surface, turns taps into marker and info window
 * clicks and drags into camera moves, and tells its listeners on the main looper.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View view;
    private final float density;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final Rect padding = new Rect();
    private final UiSettings uiSettings = new UiSettings();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), CameraUpdate.MIN_ZOOM);
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;
    private boolean idlePending;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    private final Runnable idle = new Runnable() {
        @Override
        public void run() {
            idlePending = false;
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        }
    };

    GoogleMap(View view) {
        this.view = view;
        this.density = view.getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles, view);
        circles.add(circle);
        view.postInvalidate();
        return circle;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update.apply(view.getWidth(), view.getHeight(), padding, density),
                OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /** The stand-in has no frames to animate; the camera arrives at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), padding, density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Every type shows the same plain surface here. */
    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !hasLocationPermission()) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    /** The device's last known location, while the my-location layer is on; null otherwise. */
    public Location getMyLocation() {
        // Unlike the real map, whose layer gets fixes from its own location source, this takes the
        // newest last-known fix among the enabled LocationManager providers. That fix can be
        // stale, or missing until something on the device has obtained one.
        if (!myLocationEnabled || !hasLocationPermission()) {
            return null;
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        }
        return best;
    }

    private boolean hasLocationPermission() {
        Context context = view.getContext();
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Space (pixels) that the app covers at the map's edges; the camera centres on the rest. */
    public void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
        view.postInvalidate();
    }

    // ---- Called by MapView ----

    void restoreCamera(CameraPosition position) {
        camera = position;
    }

    private void changeCamera(CameraPosition position, final int reason) {
        camera = position;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraMoveStartedListener != null) {
                    cameraMoveStartedListener.onCameraMoveStarted(reason);
                }
            }
        });
        scheduleIdle();
        view.postInvalidate();
    }

    void scheduleIdle() {
        if (!idlePending) {
            idlePending = true;
            handler.post(idle);
        }
    }

    void onDragStart() {
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        }
    }

    /** Moves the camera so the ground follows the finger. */
    void onDrag(float dx, float dy) {
        Projection projection = getProjection();
        LatLng target = projection.fromScreen(projection.centerX() - dx, projection.centerY() - dy);
        camera = new CameraPosition(target, camera.zoom);
        view.invalidate();
    }

    void onDragEnd() {
        scheduleIdle();
    }

    /**
     * A tap on the shown info window clicks it; else a tap on a marker (topmost first) clicks the
     * marker, and unless the listener consumes it, shows the marker's info window and centres
     * the camera on it; a tap elsewhere closes the info window.
     */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        if (infoWindowMarker != null && markers.contains(infoWindowMarker)
                && infoWindowRect(projection, infoWindowMarker).contains(x, y)) {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            }
            return;
        }
        List<Marker> topFirst = new ArrayList<>(markers);
        for (int i = topFirst.size() - 1; i >= 0; i--) {
            Marker marker = topFirst.get(i);
            if (iconRect(projection, marker).contains(x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    infoWindowMarker = (marker.getTitle() != null || marker.getSnippet() != null) ? marker : null;
                    changeCamera(new CameraPosition(marker.getPosition(), camera.zoom),
                            OnCameraMoveStartedListener.REASON_API_ANIMATION);
                }
                view.invalidate();
                return;
            }
        }
        infoWindowMarker = null;
        view.invalidate();
    }

    private RectF iconRect(Projection projection, Marker marker) {
        Point point = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
        float width = icon != null ? icon.getWidth() : 20 * density;
        float height = icon != null ? icon.getHeight() : 32 * density;
        // Anchored at the middle of the icon's bottom edge.
        return new RectF(point.x - width / 2, point.y - height, point.x + width / 2, point.y);
    }

    private RectF infoWindowRect(Projection projection, Marker marker) {
        RectF icon = iconRect(projection, marker);
        float width = Math.max(paint.measureText(text(marker.getTitle())), paint.measureText(text(marker.getSnippet())));
        width += 16 * density;
        float height = (marker.getSnippet() != null && marker.getTitle() != null ? 40 : 24) * density;
        return new RectF(icon.centerX() - width / 2, icon.top - height, icon.centerX() + width / 2, icon.top);
    }

    private static String text(String s) {
        return s != null ? s : "";
    }

    void draw(Canvas canvas) {
        Projection projection = getProjection();
        // Each circle gets only its stroke colour, at a fixed 2 dp width. The circle's own stroke
        // width and fill colour, which the real map draws, are not used here.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        for (Circle circle : circles) {
            Point center = projection.toScreenLocation(circle.getCenter());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(center.x, center.y,
                    (float) (circle.getRadius() / projection.metersPerPixel(circle.getCenter().latitude)), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : markers) {
            RectF rect = iconRect(projection, marker);
            if (marker.getIcon() != null) {
                canvas.drawBitmap(marker.getIcon().getBitmap(), rect.left, rect.top, null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawRoundRect(rect, rect.width() / 2, rect.width() / 2, paint);
            }
        }
        if (infoWindowMarker != null && markers.contains(infoWindowMarker)) {
            RectF rect = infoWindowRect(projection, infoWindowMarker);
            paint.setColor(Color.WHITE);
            canvas.drawRect(rect, paint);
            paint.setColor(Color.BLACK);
            float line = rect.top + 18 * density;
            if (infoWindowMarker.getTitle() != null) {
                canvas.drawText(infoWindowMarker.getTitle(), rect.left + 8 * density, line, paint);
                line += 16 * density;
            }
            if (infoWindowMarker.getSnippet() != null) {
                canvas.drawText(infoWindowMarker.getSnippet(), rect.left + 8 * density, line, paint);
            }
        }
    }
}
