/*
 * Plain holder for a shop row's thumbnail, category icon, title, subtitle and indicator views,
 * which its user assigns.
 */
package com.evlalin.steden.ui.adapter.holder;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class ShopItemHolder {
    public SimpleDraweeView thumbnail;
    public LinearLayout categoryIcon;
    public TextView title;
    public TextView subtitle;

    public LinearLayout holderIndicatorHolder;
    public TextView holderIndicator;
}
