package com.evlalin.steden.util;

import android.graphics.Color;
import android.view.View;

import com.evlalin.steden.data.AppView;
import com.evlalin.steden.ui.widget.SlidingTabLayout;

public class ViewUtils {

    /**
     * An id no other view in the app uses, for views built in code.
     */
    public static int nextViewId() {
        // Needs API level 17. Ids from generateViewId do not clash with the ids aapt assigns in R.
        return View.generateViewId();
    }

    /**
     * The tab strip sits on the view's tint color, so the selected tab is underlined in its title
     * color.
     */
    public static SlidingTabLayout.TabColorizer createTabColorizer(AppView appView) {
        // Parsed once, not for each tab; a title color parseColor cannot read throws
        // IllegalArgumentException.
        final int indicatorColor = Color.parseColor(appView.getTitleColor());
        return new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return indicatorColor;
            }
        };
    }
}
