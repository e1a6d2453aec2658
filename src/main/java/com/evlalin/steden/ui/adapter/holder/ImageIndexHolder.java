/*
 * Holder for a row's title, image and icon views plus an index.
 */
package com.evlalin.steden.ui.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageIndexHolder {
    public TextView title;
    public SimpleDraweeView image;
    public ImageView icon;

    /**
     * Starts at -1, below any valid list index, until a caller sets it.
     */
    public int selectedIndex = -1;
}
