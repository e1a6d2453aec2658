/*
 * Keeps a strip of tab views in step with a ViewPager. setViewPager builds one tab per adapter
 * page and hooks internalListener onto the pager. As the pager scrolls or selects a page, that
 * listener moves the selection in TabStrip and scrolls this view to keep the tab visible. It then
 * passes the event on to the outside listener. Tab view and spacing settings are read only while
 * tabs are built, so set them before setViewPager.
 */
package com.evlalin.steden.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.steden.util.DisplayUtils;

/**
 * A row of page titles for a ViewPager, scrolling sideways when it does not fit. The selected
 * tab is underlined in the color the TabColorizer gives for its position; tapping a tab shows its
 * page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator color for each page position; without a colorizer no indicator is drawn.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Outside listener; it gets each pager event only after the strip has been updated.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabColorizer tabColorizer;
    private boolean distributeEvenly;
    private int tabViewLayoutId;
    private int tabViewTextViewId;

    /**
     * Attached to the pager itself; kept as a single instance so setViewPager can remove it from
     * an earlier pager.
     */
    private final ViewPager.OnPageChangeListener internalListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page left of the scroll, and positionOffset is the 0 to 1 fraction
            // moved toward the next page, so the indicator and the scroll follow the drag.
            tabStrip.setSelection(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Offset 0 snaps the indicator fully onto the chosen tab.
            tabStrip.setSelection(position, 0f);
            scrollToTab(position, 0f);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets an evenly distributed strip stretch over the full width.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Invalidates the strip so the indicator is redrawn in the new colors right away.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        tabStrip.invalidate();
    }

    /**
     * Read only in populateTabStrip, so it takes effect from the next setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Each tab is inflated from layoutResId; its title goes into the TextView with textViewId, or
     * into the layout's root when textViewId is 0 and the root is a TextView.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        this.tabViewLayoutId = layoutResId;
        this.tabViewTextViewId = textViewId;
    }

    /**
     * The listener gets the pager's events through this layout, which follows the pager itself.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter; call again after the page count changed.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs go first; passing null leaves an empty strip attached to no pager.
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            // Otherwise the earlier pager would still move this strip.
            this.viewPager.removeOnPageChangeListener(internalListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(internalListener);
            populateTabStrip();
            // Marks the pager's current page, since the listener only hears of later changes.
            tabStrip.setSelection(viewPager.getCurrentItem(), 0f);
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;
            if (tabViewLayoutId != 0) {
                // Inflated with the strip as parent so its layout params resolve, but not
                // attached; addView below attaches it.
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                if (tabViewTextViewId != 0) {
                    tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);
                }
            }
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }
            // Also the fallback when textViewId is set but is not found in the layout.
            if (tabTitleView == null && tabView instanceof TextView) {
                tabTitleView = (TextView) tabView;
            }
            // A tab with no TextView to use gets no title.
            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }

            // A final copy, so each click handler keeps its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });

            // When evenly distributed, width 0 with weight 1 splits the strip's width equally
            // among tabs; otherwise each tab is as wide as its content.
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabStrip.addView(tabView, params);
        }
    }

    /**
     * Bold, all-caps 12 sp text centered inside 16 dp of padding.
     */
    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        int padding = DisplayUtils.dpToPx(context, 16);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void scrollToTab(int position, float positionOffset) {
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // Example: a tab with left 300 px, width 200 and offset 0.5 gives 100; with 24 dp as
            // 48 px at density 2, the strip scrolls to 352. The first tab clamps at 0.
            int offset = (int) (positionOffset * selected.getWidth());
            // Keeps a little of the previous tab in view so the strip shows it can scroll.
            scrollTo(Math.max(0, selected.getLeft() + offset - DisplayUtils.dpToPx(getContext(), 24)), 0);
        }
    }

    /**
     * Holds the tab views and draws the indicator under the selected one, sliding it along while
     * the pager is dragged.
     */
    private class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout would otherwise skip onDraw, since it has no background.
            setWillNotDraw(false);
            indicatorHeight = DisplayUtils.dpToPx(context, 3);
        }

        /**
         * Also flags each child as selected or not, so tab views can style the chosen one.
         */
        void setSelection(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(selectedPosition);
            if (selected == null || tabColorizer == null) {
                return;
            }
            int left = selected.getLeft();
            int right = selected.getRight();
            // Example of the blend: offset 0.25 between a tab spanning 0 to 100 and a next tab
            // spanning 100 to 260 gives left 25 and right 140. On the last tab, with no next
            // child, the indicator stays put.
            View next = getChildAt(selectedPosition + 1);
            if (selectionOffset > 0f && next != null) {
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            indicatorPaint.setColor(tabColorizer.getIndicatorColor(selectedPosition));
            // A bar indicatorHeight tall along the strip's bottom edge.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
