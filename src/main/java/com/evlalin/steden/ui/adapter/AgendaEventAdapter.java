/*
 * Builds agenda rows as grid tiles in code rather than from a layout, colored from the AppView,
 * and binds each AgendaItem's title, its day and location line from describe, and its first stored
 * image. AgendaAdapter.getView calls createItemView only when no recycled view is passed in, and
 * calls bindItem for every agenda row. The ThumbnailHolder set as the tile's tag carries the child
 * views from one call to the other, so bindItem only works on tiles made by createItemView. Ad
 * groups and the footer row are still built by the base class.
 */
package com.evlalin.steden.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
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
 * Agenda grid: each event is a tile with its image on top and its title, day and location in
 * the view's colors below.
 */
public class AgendaEventAdapter extends AgendaAdapter {

    public AgendaEventAdapter(Context context, AppView appView, List items, AdGroupViewHolder.ViewClickListener itemListener) {
        super(context, appView, items, itemListener);
    }

    @Override
    protected View createItemView(ViewGroup parent) {
        Context context = getContext();
        // 5 dp in pixels for this screen, shared by both text lines; the title has no bottom
        // padding and the subtitle no top padding, so the two lines sit together.
        int padding = DisplayUtils.dpToPx(context, 5);

        LinearLayout tile = new LinearLayout(context);
        tile.setOrientation(LinearLayout.VERTICAL);
        // The tint color string must be a form Color.parseColor accepts, such as #RRGGBB, or
        // building the tile throws.
        tile.setBackgroundColor(Color.parseColor(appView.getTintColor()));

        ThumbnailHolder holder = new ThumbnailHolder();
        holder.image = new SimpleDraweeView(context);
        // With a wrap_content height, the drawee takes its height from its width, for example 300
        // px wide gives 200 px tall.
        holder.image.setAspectRatio(1.5f);
        tile.addView(holder.image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        holder.title = new TextView(context);
        holder.title.setTypeface(Typeface.DEFAULT_BOLD);
        // Titles longer than two lines end in an ellipsis, which keeps tiles close in height.
        holder.title.setMaxLines(2);
        holder.title.setEllipsize(TextUtils.TruncateAt.END);
        holder.title.setPadding(padding, padding, padding, 0);
        holder.title.setTextColor(Color.parseColor(appView.getTitleColor()));
        tile.addView(holder.title);

        holder.subtitle = new TextView(context);
        holder.subtitle.setSingleLine(true);
        holder.subtitle.setEllipsize(TextUtils.TruncateAt.END);
        holder.subtitle.setPadding(padding, 0, padding, padding);
        holder.subtitle.setTextColor(Color.parseColor(appView.getTitleColor()));
        tile.addView(holder.subtitle);

        // bindItem reads this tag back, so a subclass that changes the holder must override both
        // methods.
        tile.setTag(holder);
        return tile;
    }

    @Override
    protected void bindItem(AgendaItem item, View view) {
        ThumbnailHolder holder = (ThumbnailHolder) view.getTag();
        holder.title.setText(item.getTitle() != null ? item.getTitle() : "");
        holder.subtitle.setText(describe(item));

        // Resets to the app icon before the lookup; items with no stored image keep showing this
        // icon.
        holder.image.setImageResource(R.drawable.ci_icon);
        // findImage runs an image relation query on every bind, not once per item.
        Image image = findImage(item);
        if (image != null) {
            // Loads the full image URL rather than the thumbnail, since the image spans the tile's
            // width.
            DraweeUtils.loadUrlImage(holder.image, image.getImage(), -1, -1);
        }
    }
}
