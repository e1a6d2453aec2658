/*
 * Feeds a ListView from a mixed list in which AdGroup entries become four-column button grids
 * through AdGroupViewHolder and other entries become AppView rows. The AppView rows are either a
 * FrontButtonView or an inflated child row, chosen by displayMode. When showFooter is true, one
 * extra footer position follows the items. Grid clicks return through onViewClick and are
 * forwarded to the listener given at construction. Theme colours are parsed from themeView strings
 * with Color.parseColor, which throws on an unparsable string.
 */
package com.evlalin.steden.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AdGroup;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.ui.adapter.holder.ChildViewViewHolder;
import com.evlalin.steden.ui.widget.FrontButtonView;
import com.evlalin.steden.util.ColorStates;
import com.evlalin.steden.util.DisplayUtils;
import com.evlalin.steden.util.DraweeUtils;
import com.evlalin.steden.util.StringUtils;
import com.evlalin.steden.util.ViewType;

import java.util.List;

public class ViewsViewAdapter extends ArrayAdapter<Object> implements AdGroupViewHolder.ViewClickListener {
    /**
     * The list backing every position; the superclass list stays empty, so getCount and getItem
     * are overridden to read this one.
     */
    private List<Object> items;
    /**
     * When true, getCount reports one extra footer position after the items.
     */
    private boolean showFooter;
    private ViewType.SubviewType displayMode;
    private AppView themeView;

    private AdGroupViewHolder.ViewClickListener clickListener;

    protected ViewsViewAdapter(Context context, List<Object> items, ViewType.SubviewType displayMode, AppView themeView, AdGroupViewHolder.ViewClickListener clickListener) {
        // Resource 0 because getView builds or inflates every row itself.
        super(context, 0);
        this.items = items;
        this.displayMode = displayMode;
        this.themeView = themeView;
        this.clickListener = clickListener;
    }

    @Override
    public void onViewClick(AppView view) {
        if(clickListener != null) clickListener.onViewClick(view);
    }

    @Override
    public int getViewTypeCount() {
        // 0 is an AppView row, 1 the footer, 2 an ad group grid.
        return 3;
    }

    @Override
    public int getCount() {
        // For example, 5 items with the footer shown gives 6, and position 5 is the footer.
        int size = items.size();
        if (showFooter) {
            size += 1;
        }

        return size;
    }

    @Override
    public Object getItem(int position) {
        // The footer position lies past the list and yields null instead of throwing.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before the item type because getItem returns null at the footer position.
        if (showFooter && position == getCount() - 1) {
            return 1;
        }

        if (getItem(position) instanceof AdGroup) {
            return 2;
        }

        return 0;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View view = contentView;
        int type = getItemViewType(position);

        // Ad group rows inflate a fresh layout and holder on every call and ignore contentView.
        if(type == 2) {
            AdGroupViewHolder holder = new AdGroupViewHolder(
                    LayoutInflater.from(getContext()).inflate(R.layout.listitem_adgroup, parent, false),
                    this
            );
            holder.bindAdGroup(parent.getContext(), getItem(position));

            view = holder.itemView;
        } else if (type == 1) {
            // The footer has no per-position data, so a recycled footer is returned as it is.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.footer_news, parent, false);
            }
        } else if (type == 0) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());

                // IMAGE mode uses a padded FrontButtonView with a state background built from the
                // theme tint and title colours.
                if (displayMode == ViewType.SubviewType.IMAGE) {
                    FrontButtonView button = new FrontButtonView(getContext());
                    int padding = DisplayUtils.dpToPx(getContext(), 3);
                    button.setPadding(padding, padding, padding, padding);
                    view = button;

                    Drawable colorDrawable =  ColorStates.createStateDrawable(
                            Color.parseColor(themeView.getTintColor()),
                            Color.parseColor(themeView.getTitleColor())
                    );

                    view.setBackgroundDrawable(colorDrawable);
                } else {
                    view = inflater.inflate(R.layout.list_item_child_view, parent, false);
                    view.setBackgroundColor(Color.WHITE);
                }
                // Also set on a FrontButtonView; its binder looks views up as optional, so missing
                // ids leave null fields instead of failing.
                view.setTag(new ChildViewViewHolder(view));
            }

            // The branch follows the actual recycled view class, not displayMode.
            if(view instanceof FrontButtonView) {
                FrontButtonView button = (FrontButtonView) view;

                // Every non-AdGroup, non-footer item is cast to AppView, so any other type throws
                // ClassCastException.
                button.setAppView((AppView) getItem(position), true);
                // A span of 4 makes a single button take the full row width.
                button.setColumnSpan(4);

            } else {
                ChildViewViewHolder holder = (ChildViewViewHolder) view.getTag();
                AppView childView = (AppView) getItem(position);

                holder.title.setText(childView.getName());
                holder.subtitle.setText(childView.getSubtitle());

                // DEFAULT mode uses black for both colour states; other modes use the theme title
                // and tint colours.
                if (displayMode == ViewType.SubviewType.DEFAULT) {
                    holder.title.setTextColor(ColorStates.createColorStateList(
                            Color.BLACK,
                            Color.BLACK
                    ));
                    holder.subtitle.setTextColor(ColorStates.createColorStateList(
                            Color.BLACK,
                            Color.BLACK
                    ));
                } else {
                    holder.title.setTextColor(ColorStates.createColorStateList(
                            Color.parseColor(themeView.getTitleColor()),
                            Color.parseColor(themeView.getTintColor())
                    ));
                    holder.subtitle.setTextColor(ColorStates.createColorStateList(
                            Color.parseColor(themeView.getTitleColor()),
                            Color.parseColor(themeView.getTintColor())
                    ));
                }

                // Visibility is set in both branches because a recycled row may still show an
                // earlier item's icon; the icon is loaded at 50dp square.
                if (StringUtils.hasText(childView.getIcon())) {
                    DraweeUtils.loadUrlImage(holder.image, childView.getIcon(),
                            DisplayUtils.dpToPx(CityApp.getInstance(), 50),
                            DisplayUtils.dpToPx(CityApp.getInstance(), 50)
                    );
                    holder.image.setVisibility(View.VISIBLE);
                } else {
                    holder.image.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }
}
