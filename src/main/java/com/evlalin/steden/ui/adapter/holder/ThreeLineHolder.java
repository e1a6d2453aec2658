/*
 * Plain holder of three text views, an icon view and a separate image view.
 */
package com.evlalin.steden.ui.adapter.holder;

import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class ThreeLineHolder {
    public TextView title;
    public TextView subtitle;
    public TextView detail;
    public SimpleDraweeView icon;

    public SimpleDraweeView image;
}
