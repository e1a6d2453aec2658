/*
 * Holds the image, title and subtitle views of a child row, filled through ButterKnife from the
 * container passed to the constructor; ViewsViewAdapter keeps one in each row's tag.
 */
package com.evlalin.steden.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ChildViewViewHolder {
    @Bind(R.id.image)       public SimpleDraweeView image;
    @Bind(R.id.title)       public TextView         title;
    @Bind(R.id.subtitle)    public TextView         subtitle;

    public ChildViewViewHolder(View container) {
        ButterKnife.bind(this, container);
    }
}
