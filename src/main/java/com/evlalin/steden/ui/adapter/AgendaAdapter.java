package com.evlalin.steden.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AdGroup;
import com.evlalin.steden.data.AgendaItem;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.Image;
import com.evlalin.steden.data.ImageRelation;
import com.evlalin.steden.data.ImageRelationDao;
import com.evlalin.steden.ui.adapter.holder.AgendaHolder;
import com.evlalin.steden.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Agenda items with their dates, mixed with ad groups, and an optional trailing footer row.
 * Agenda rows are built and bound like the agenda rows of MasterAdapter; subclasses show them in
 * another form by overriding createItemView and bindItem.
 */
public class AgendaAdapter extends ArrayAdapter<Object> {
    /**
     * View type ids must stay within 0 to getViewTypeCount() - 1, because ListView keeps one
     * recycled view pool per type.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_AD_GROUP = 1;
    private static final int TYPE_FOOTER = 2;

    protected final AppView appView;
    /**
     * Held as given and read directly by getCount and getItem, so a caller's changes to the list
     * show after notifyDataSetChanged.
     */
    private List<Object> items;
    private boolean showFooter;
    private AdGroupViewHolder.ViewClickListener itemListener;
    private MasterAdapter.AgendaItemAdapter agendaBinder;

    public AgendaAdapter(Context context, AppView appView, List items, AdGroupViewHolder.ViewClickListener itemListener) {
        super(context, android.R.layout.simple_list_item_1);
        this.appView = appView;
        this.items = items;
        this.itemListener = itemListener;
        this.agendaBinder = new MasterAdapter.AgendaItemAdapter(appView);
    }

    public List<Object> getItems() {
        return items;
    }

    /**
     * Only swaps the reference; callers call notifyDataSetChanged themselves.
     */
    public void setItems(List items) {
        this.items = items;
    }

    public void setShowFooter(boolean show) {
        showFooter = show;
    }

    @Override
    public int getCount() {
        // The footer is one extra row after the last item. For example, 5 items with the footer
        // gives 6 rows, with the footer at position 5.
        return showFooter ? items.size() + 1 : items.size();
    }

    /**
     * Null for the footer row and for positions outside the list, such as a list header's.
     */
    @Override
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants above, or recycled views can be handed to rows
        // of another kind.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before getItem, because getItem returns null at the footer position.
        if (showFooter && position == getCount() - 1) {
            return TYPE_FOOTER;
        }
        // Anything that is not an AdGroup, including null, becomes an agenda row, and getView
        // casts it to AgendaItem.
        return getItem(position) instanceof AdGroup ? TYPE_AD_GROUP : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is fixed before convertView is touched, so a reused view always came from a row
        // of the same type.
        int type = getItemViewType(position);
        if (type == TYPE_AD_GROUP) {
            // Ad rows are inflated fresh each time, as in NewsAdapter.
            View adItem = LayoutInflater.from(getContext()).inflate(R.layout.listitem_adgroup, parent, false);
            AdGroupViewHolder adGroupViewHolder = new AdGroupViewHolder(adItem, itemListener);
            adGroupViewHolder.bindAdGroup(parent.getContext(), getItem(position));
            return adGroupViewHolder.itemView;
        }
        if (type == TYPE_FOOTER) {
            // The footer holds no data, so a recycled footer view is returned unchanged.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.footer_news, parent, false);
            }
            return convertView;
        }
        if (convertView == null) {
            convertView = createItemView(parent);
        }
        bindItem((AgendaItem) getItem(position), convertView);
        return convertView;
    }

    /**
     * Pairs with bindItem. The tag set on the view made here is the holder type bindItem casts to,
     * so a subclass overriding one must override the other.
     */
    protected View createItemView(ViewGroup parent) {
        return agendaBinder.createView(getContext(), parent);
    }

    protected void bindItem(AgendaItem item, View view) {
        agendaBinder.bind(item, (AgendaHolder) view.getTag());
    }

    /**
     * The first image stored for the item, or null when it has none.
     */
    protected static Image findImage(AgendaItem item) {
        // Runs a database query on every bind. limit(1) fetches only the first matching relation.
        List<ImageRelation> relations = CityApp.getDaoSession().getImageRelationDao().queryBuilder()
                .where(ImageRelationDao.Properties.ItemId.eq(item.getId()))
                .where(ImageRelationDao.Properties.ViewIdentifier.eq(item.getViewIdentifier()))
                .limit(1)
                .list();
        return relations.isEmpty() ? null : relations.get(0).getImage();
    }

    /**
     * Start day and location, for example "12 March, Town Hall"; either part is left out when
     * missing.
     */
    protected static String describe(AgendaItem item) {
        // A new SimpleDateFormat is made on each call. "d MMMM" uses the default locale, for
        // example "12 March", and drops the time.
        String text = item.getStartDate() != null ? new SimpleDateFormat("d MMMM").format(item.getStartDate()) : "";
        if (StringUtils.isNotEmpty(item.getLocation())) {
            // The comma goes in only when both parts exist. With neither part the result is "".
            text = text.isEmpty() ? item.getLocation() : text + ", " + item.getLocation();
        }
        return text;
    }
}
