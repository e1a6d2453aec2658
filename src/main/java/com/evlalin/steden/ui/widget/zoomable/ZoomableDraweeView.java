/*
 * Pans and zooms the Drawee image with a single Matrix. Touch events feed a pinch detector and a
 * drag and double-tap detector. Each callback changes transform and then calls applyTransform,
 * which clamps the translation for the current scale and redraws. onDraw applies transform to the
 * canvas before the hierarchy draws.
 */
package com.evlalin.steden.ui.widget.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeView;

/**
 * Shows the whole image fitted into the view; pinching zooms in up to 4 times, dragging moves a
 * zoomed image and a double tap zooms to 2 times at the tap or back out. The image never moves
 * off the edges of the view.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Only ever holds a uniform scale plus a translation, so MSCALE_X stands for the whole zoom.
     */
    private final Matrix transform = new Matrix();
    /**
     * Scratch array reused for getValues, so touch events allocate nothing.
     */
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomableDraweeView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // FIT_CENTER makes scale 1 the whole image inside the view, which is the lower bound for
        // zooming.
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .build());

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the factor so the result stays between 1 and 4: at scale 2 a pinch factor
                // of 3 becomes 2, giving 4; at scale 1.5 a factor of 0.5 becomes 0.667, giving 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                transform.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyTransform();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Distances are old point minus new point, so negating them moves the image with
                // the finger.
                transform.postTranslate(-distanceX, -distanceY);
                applyTransform();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1f) {
                    transform.reset();
                } else {
                    // Replaces the whole matrix with scale 2 pivoted on the tap, so the tapped
                    // point stays under the finger before clamping.
                    transform.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyTransform();
                return true;
            }
        });
    }

    private float getScale() {
        transform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Pulls the zoomed image back so it still covers the whole view, then redraws.
     */
    private void applyTransform() {
        transform.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        // At scale s the image spans width times s, so the x translation must lie from width times
        // (1 - s) up to 0. At width 1000 and scale 2, -1200 becomes -1000 and 50 becomes 0. At
        // scale 1 both ends are 0, so dragging an unzoomed image does nothing.
        float minX = getWidth() * (1f - scale);
        float minY = getHeight() * (1f - scale);
        float x = Math.min(0f, Math.max(minX, values[Matrix.MTRANS_X]));
        float y = Math.min(0f, Math.max(minY, values[Matrix.MTRANS_Y]));
        transform.postTranslate(x - values[Matrix.MTRANS_X], y - values[Matrix.MTRANS_Y]);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saved and restored so the transform only affects this view's own drawing.
        int saveCount = canvas.save();
        canvas.concat(transform);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
