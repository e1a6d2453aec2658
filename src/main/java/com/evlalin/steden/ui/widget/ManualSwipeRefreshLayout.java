/*
 * A SwipeRefreshLayout whose pull gesture stays off until setSwipeable(true). While swipeable is
 * false, both touch hooks return false, so gestures pass on and only code can show the spinner.
 */
package com.evlalin.steden.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ManualSwipeRefreshLayout extends SwipeRefreshLayout {
    private boolean swipeable = false;

    public ManualSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ManualSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSwipeable() {
        return swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return (swipeable) ? super.onInterceptTouchEvent(ev) : false;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return (swipeable) ? super.onTouchEvent(ev) : false;
    }

    /**
     * Defers setRefreshing to the view's message queue, so it runs on the UI thread after the
     * current work finishes.
     */
    public void setRefreshingSafe(final boolean refreshing) {
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(refreshing);
            }
        });
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }
}
