// Stand-in for com.google.android.gms.maps.MapView (Google Play services maps, not served by any registry).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A map view with a plain background instead of map tiles. Its map is ready once the view has a
 * size; getMapAsync callbacks then run on the main looper. Taps and drags go to the map.
 */
public class MapView extends FrameLayout {
    private static final String CAMERA_STATE = "com.google.android.gms.maps.MapView.camera";

    private final GoogleMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final int touchSlop;
    private boolean ready;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
            pending.clear();
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(map);
            }
            // The map settles after loading, as a real one does.
            map.scheduleIdle();
        }
    };

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(0xFFE8E4D8);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new GoogleMap(this);
    }

    /**
     * This stub does not check the calling thread and adds to a plain list, whereas Play services
     * throws when getMapAsync is not called on the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (ready) {
            handler.post(deliver);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!ready && w > 0 && h > 0) {
            ready = true;
            handler.post(deliver);
        }
    }

    /** Restores the camera saved by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        double[] state = savedInstanceState != null ? savedInstanceState.getDoubleArray(CAMERA_STATE) : null;
        if (state != null) {
            map.restoreCamera(new CameraPosition(new LatLng(state[0], state[1]), (float) state[2]));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDoubleArray(CAMERA_STATE, new double[] {camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    // No renderer runs, so the remaining lifecycle calls have nothing to start or stop.

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        pending.clear();
        handler.removeCallbacks(deliver);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas);
    }

    /**
     * Only one-finger drags and taps reach the map, read from the first pointer; the Play services
     * map also zooms on pinch and double tap, which this stub ignores.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                    map.onDragStart();
                    lastX = downX;
                    lastY = downY;
                }
                if (dragging) {
                    map.onDrag(x - lastX, y - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.onDragEnd();
                } else if (ready) {
                    map.onTap(x, y);
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    map.onDragEnd();
                }
                dragging = false;
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
