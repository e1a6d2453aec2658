/*
 * Horizontal scroller that, once motion ends, smoothly scrolls so that the nearest child of its
 * LinearLayout content starts at the left edge. A fling posts mScrollChecker, which polls scrollX
 * every 100 ms until two readings match; then onFlingStopped posts snap. Releasing or cancelling a
 * touch also posts a snap, which is skipped while a fling is still running. isTouched makes snap
 * do nothing while a finger is down.
 */
package com.evlalin.steden.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HorizontalSnappingScrollView extends HorizontalScrollView {
    private static final int DELAY_MILLIS = 100;
    private boolean isFlinging = false;
    private boolean isTouched = false;


    private int mPreviousPosition;
    private Runnable mScrollChecker;

    public HorizontalSnappingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalSnappingScrollView(Context context) {
        super(context);
        init();
    }

    public HorizontalSnappingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
        onFlingStarted();
        post(mScrollChecker);
    }

    protected void init() {
        if (!isInEditMode()) {
            mScrollChecker = new Runnable() {

                public void run() {
                    int scrollX = getScrollX();
                    // Equal readings 100 ms apart mean the fling has settled; otherwise the new
                    // position is stored and the check repeats.
                    if (mPreviousPosition - scrollX == 0) {
                        onFlingStopped();
                        removeCallbacks(mScrollChecker);
                    } else {
                        mPreviousPosition = getScrollX();
                        postDelayed(mScrollChecker, DELAY_MILLIS);
                    }
                }
            };
        }
    }

    public void onFlingStarted() {
        isFlinging = true;
    }

    public void onFlingStopped() {
        isFlinging = false;
        post(new Runnable() {
            @Override
            public void run() {
                snap();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        isTouched = true;
        if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
            isTouched = false;
            // Posted so the decision comes after super.onTouchEvent has handled the release. That
            // call may start a fling through the overridden fling(), which sets isFlinging.
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isFlinging) {
                        snap();
                    }
                }
            });
        }
        return super.onTouchEvent(ev);
    }

    public void snap() {
        if( !isTouched) {
            int curPos = getScrollX();
            // Starting from -paddingLeft, any child left edge nearer to curPos replaces the
            // target: with curPos 250 and children at 0, 200, 400 and 600, the target is 200. The
            // loop stops before the last child, so the last child's left edge is never chosen.
            int snapPoint = -this.getPaddingLeft();
            View view;

            // The first child must be a LinearLayout, or this cast throws ClassCastException.
            LinearLayout ll = (LinearLayout) getChildAt(0);
            if (ll != null) {
                for (int i = 0; i < ll.getChildCount() - 1; i++) {
                    view = ll.getChildAt(i);
                    if (view != null) {
                        int left = view.getLeft();
                        if (Math.abs(left - curPos) < Math.abs(snapPoint - curPos)) {
                            snapPoint = left;
                        }
                    }
                }
            }
            if (snapPoint != Integer.MAX_VALUE) {
                smoothScrollTo(snapPoint, 0);
            }
        }
    }
}
