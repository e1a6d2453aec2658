/*
 * Binds agenda items into the news row layout: title, the day and location line from describe, and
 * a thumbnail of the first stored image requested at 50 dp square. The holder made in
 * createItemView is kept as the row's tag and read back by bindItem each time
 * AgendaAdapter.getView reuses the row. When an item has no stored image, the llDate container is
 * hidden for that row.
 */
package com.evlalin.steden.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlalin.steden.data.AgendaItem;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.Image;
import com.evlalin.steden.ui.adapter.holder.ThumbnailHolder;
import com.evlalin.steden.util.DisplayUtils;
import com.evlalin.steden.util.DraweeUtils;

import java.util.List;

/**
 * Agenda list whose rows show the item's first image as a thumbnail beside its title, day and
 * location, in the news row layout.
 */
public class AgendaImageAdapter extends AgendaAdapter {

    public AgendaImageAdapter(Context context, AppView appView, List items, AdGroupViewHolder.ViewClickListener itemListener) {
        super(context, appView, items, itemListener);
    }

    @Override
    protected View createItemView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_news, parent, false);

        ThumbnailHolder holder = new ThumbnailHolder();
        // This container is shown or hidden per row in bindItem, depending on whether an image was
        // found.
        holder.container = (LinearLayout) view.findViewById(R.id.llDate);
        holder.title = (TextView) view.findViewById(R.id.txtTitle);
        holder.subtitle = (TextView) view.findViewById(R.id.txtSubtitle);
        holder.image = (SimpleDraweeView) view.findViewById(R.id.imgThumbnail);
        view.setTag(holder);

        return view;
    }

    @Override
    protected void bindItem(AgendaItem item, View view) {
        ThumbnailHolder holder = (ThumbnailHolder) view.getTag();
        holder.title.setText(item.getTitle() != null ? item.getTitle() : "");
        holder.subtitle.setText(describe(item));

        // The placeholder goes in first, so a recycled row never shows the previous item's image.
        holder.image.setImageResource(R.drawable.ci_icon);
        Image image = findImage(item);
        // Set on every bind in both directions, since a recycled row may come from an item with a
        // different image state.
        holder.container.setVisibility(image != null ? View.VISIBLE : View.GONE);
        if (image != null) {
            // Uses the thumbnail URL when there is one; a null or empty thumbnail falls back to
            // the full image, so a thumbnail of "" loads getImage().
            String url = image.getThumbnail() == null || image.getThumbnail().equals("") ? image.getImage() : image.getThumbnail();
            // Width and height are both 50 dp in pixels, matching the row's small image slot.
            DraweeUtils.loadUrlImage(holder.image, url, DisplayUtils.dpToPx(getContext(), 50), DisplayUtils.dpToPx(getContext(), 50));
        }
    }
}
