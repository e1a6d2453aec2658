/*
 * Draws a filled curve under a pull-to-refresh list; the curve follows the pull and hops when a
 * refresh starts. setListView hooks scroll events, and each one turns the list's negative scrollY
 * into the curve depth. A pull between 160 and 175 dp starts the list refresh and the hop
 * animation. onDraw rebuilds the path from the current height and measured width on every frame.
 * When idle it just redraws; while animating it steps the height through fixed dp levels for 250
 * ms and then flattens the curve to zero.
 */
package com.evlalin.steden.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import android.view.ViewTreeObserver;
import com.evlalin.steden.util.DisplayUtils;
import com.evlalin.steden.util.StringUtils;

public class PullToRefreshView extends View implements ViewTreeObserver.OnScrollChangedListener {
    private int screenWidth = 100;
    private float height;
    private PullToRefreshAdapterViewBase listView;
    private Path path;

    private long startTime;
    /**
     * Frames of the hop are requested 1000 / 30 = 33 ms apart.
     */
    private int framesPerSecond = 30;
    private long animationDuration = 250L;  //milliseconds

    private Paint paint = new Paint();

    private boolean animating;
    /**
     * Direction of the hop: it becomes true when the curve reaches zero and false when the curve
     * reaches 20 dp.
     */
    private boolean animateUp;


    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.FILL);

        this.animating = false;
        this.animateUp = false;
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Two cubic curves run from (0,0) down to depth h at mid-width and back up to (screenWidth,0);
     * with a width of 1000 and h of 40, the lowest point is (500,40).
     */
    private void changePath() {
        float h = height;
        path = new Path();
        path.moveTo(0.0f, 0.0f);
        path.lineTo(0.0f, 0.0f);
        path.cubicTo(screenWidth * 0.25f, 0, screenWidth * 0.25f, h, screenWidth * 0.5f, h);
        path.cubicTo(screenWidth * 0.75f, h, screenWidth * 0.75f, 0, screenWidth, 0);
        path.lineTo(screenWidth, 0);
    }

    private void drawPath(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        canvas.save();
        canvas.translate(0, 0);
        changePath();
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    private void setHeight(float height) {
        this.height = height;
    }

    private void startAnimating() {
        // Each hop starts at the deepest 20 dp level, which is one of the levels onDraw steps
        // through.
        setHeight(DisplayUtils.dpToPx(getContext(), 20.0F));
        startTime = System.currentTimeMillis();
        postInvalidate();
        animating = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width is read at draw time, so the path always spans the current measured width.
        this.screenWidth = getMeasuredWidth();
        // When idle it draws the curve at the pulled height and redraws continuously.
        if (!animating) {
            drawPath(canvas);
            invalidate();
        } else {
            // milliseconds since the animation was started
            long millisElapsed = (System.currentTimeMillis() -
                    startTime);

            //setup heights for hop
            float h3 = DisplayUtils.dpToPx(getContext(), 20.0F);
            float h2 = DisplayUtils.dpToPx(getContext(), 15.0F);
            float h1 = DisplayUtils.dpToPx(getContext(), 10.0F);
            float h = DisplayUtils.dpToPx(getContext(), 5.0F);


            // Exact float comparison works because every animated height is assigned from these
            // same dpToPx results. With one step per frame the depth runs 20, 15, 10, 5, 0, 5, 10
            // dp and onward, while a height that is not on a level is left unchanged.
            if (height == 0) {
                if (animateUp) {
                    height = h;
                }
            } else if (height == h3) {
                animateUp = false;
                height = h2;
            } else if (height == h2) {
                if (animateUp) {
                    height = h3;
                } else {
                    height = h1;
                }
            } else if (height == h1) {
                if (animateUp) {
                    height = h2;
                } else {
                    height = h;
                }
            } else if (height == h) {
                if (animateUp) {
                    height = h1;
                } else {
                    height = 0;
                    animateUp = true;
                }
            }

            // draw the curve at the current height

            drawPath(canvas);

            // if the amount of time that has passed
            // since the animation started is less than
            // the chosen anime duration,
            // request to update the display with a new frame

            if (millisElapsed < animationDuration) {
                // At 33 ms per frame, the 250 ms run covers about eight height steps.
                postInvalidateDelayed(1000 / framesPerSecond);
            } else {
                // the animation is over: flatten the curve and stop

                height = 0;

                // Clearing animating returns onDraw to the idle branch, which keeps redrawing the
                // flat curve until the next pull.
                animating = false;

                this.invalidate();
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setListView(PullToRefreshAdapterViewBase listView) {
        this.listView = listView;
        // The listener sits on the list's ViewTreeObserver, which reports scroll changes anywhere
        // in that view tree; onScrollChanged reads only listView's scrollY. It is registered only
        // here, so listView is set whenever the listener fires.
        this.listView.getViewTreeObserver().addOnScrollChangedListener(this);
    }

    public void setPaintColor(int paintColor) {
        this.paint.setColor(paintColor);
    }

    public void setPaintColorResource(int paintColorResource) {
        this.paint.setColor(getContext().getResources().getColor(paintColorResource));
    }

    public void setPaintColorResource(String paintColor) {
        if (StringUtils.isNotEmpty(paintColor)) {
            // Empty strings are ignored, while a non-empty string that is not a valid colour makes
            // Color.parseColor throw.
            this.paint.setColor(Color.parseColor(paintColor));
        }
    }

    @Override
    public void onScrollChanged() {
        // While the header is pulled, the pull-to-refresh view scrolls itself to a negative y.
        viewHeaderScrolledToPosition(listView, listView.getScrollY());
    }

    public void viewHeaderScrolledToPosition(View headerView, int position) {
        // y is the pull distance in pixels. For example, scrollY -500 at 3x density gives y = 500,
        // inside the 480..525 px window that 160..175 dp spans, so the refresh fires.
        float y = -1 * position;

        if (!listView.isRefreshing()) {
            if (y > DisplayUtils.dpToPx(getContext(), 160.0F) && y < DisplayUtils.dpToPx(getContext(), 175.0F)) {
                listView.setRefreshing();
                startAnimating();
            } else {
                // Outside that window the curve depth follows the pull directly.
                setHeight(y);
            }
        } else {
            // While refreshing, a new hop starts only when none is running and the curve is not
            // flat. A finished run leaves height at 0, so the hop does not restart by itself.
            if (!animating && height != 0) {
                startAnimating();
            }
        }
    }
}
