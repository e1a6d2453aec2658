/*
 * Plain holder for a child row's thumbnail, container, title and subtitle views, which its user
 * assigns.
 */
package com.evlalin.steden.ui.adapter.holder;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class ChildItemHolder {
    public SimpleDraweeView thumbnail;
    public LinearLayout container;
    public TextView title;
    public TextView subtitle;
}
