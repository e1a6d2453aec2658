/*
 * Lists venues mixed with ad groups and an optional footer row, with the venues kept in ascending
 * order. Sorting runs in the constructor and in setItems and works in place on the list passed in:
 * venues are pulled out, sorted, and written back into the slots that venues held, so ad groups
 * stay at their positions. Type 0 is a venue, 1 the footer and 2 an ad group; getView reuses
 * convertView for venues and the footer and builds ad rows fresh.
 */
package com.evlalin.steden.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AdGroup;
import com.evlalin.steden.data.Venue;
import com.evlalin.steden.ui.adapter.holder.ShopVenueViewHolder;
import com.evlalin.steden.util.DraweeUtils;
import com.evlalin.steden.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class VenueListAdapter extends ArrayAdapter<Object> {

	/**
	 * Not copied, so sortByOrder reorders the caller's list.
	 */
	private List<Object> items;
	private boolean showFooter;
	private AdGroupViewHolder.ViewClickListener itemListener;

	/**
	 * Creates the adapter for the given venues, sorted by their order.
	 */
	public VenueListAdapter(Context context, int resource, int textViewResourceId, List<Object> shopItems, AdGroupViewHolder.ViewClickListener itemListener) {

		super(context, resource, textViewResourceId);
		items = shopItems;
		this.itemListener = itemListener;
		this.sortByOrder();

	}

	private void sortByOrder() {

		// Only the venues are sorted; ad groups keep the places they were put at.
		List<Object> venues = new ArrayList<>();
		for (Object item : this.items) {
			if (item instanceof Venue) {
				venues.add(item);
			}
		}
		Collections.sort(venues, new Comparator<Object>() {

			@Override
			public int compare(Object item1, Object item2) {

				if (item1 instanceof Venue && item2 instanceof Venue) {
					if (((Venue) item2).getOrder() != null && ((Venue) item1).getOrder() != null) {
						// Ascending by order; pairs with a null order count as equal and keep
						// their relative position.
						return ((Venue) item1).getOrder().compareTo(((Venue) item2).getOrder());
					}
				}
				return 0;

			}
		});
		// Writes the sorted venues back into venue slots only, in order. Example: [venue order 3,
		// ad, venue order 1] becomes [venue order 1, ad, venue order 3]. The iterator holds
		// exactly as many entries as there are venue slots, because both come from the same list.
		Iterator<Object> sorted = venues.iterator();
		for (int i = 0; i < this.items.size(); i++) {
			if (this.items.get(i) instanceof Venue) {
				this.items.set(i, sorted.next());
			}
		}
	}

	public List<Object> getItems() {
		return items;
	}

	public void setItems(List<Object> items) {
		this.items = items;
		// The new list is reordered in place as soon as it is set.
		this.sortByOrder();
	}

	public void setShowFooter(boolean show) {
		showFooter = show;
	}

	@Override
	public int getCount() {
		int count = items.size();
		// Example: 8 entries with the footer on give 9, with the footer at position 8.
		count = showFooter ? count + 1 : count;
		return count;
	}

	@Override
	public Object getItem(int position) {

		// The footer position and anything past the list give null.
		return position < items.size() ? items.get(position) : null;

	}


	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The footer check comes first because that position has no item.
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
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		if (type == 2) {
			// A fresh layout and holder for every ad row; convertView is not reused.
			final View adItem = LayoutInflater.from(getContext()).inflate(R.layout.listitem_adgroup, parent, false);
			AdGroupViewHolder adGroupViewHolder = new AdGroupViewHolder(adItem, itemListener);
			adGroupViewHolder.bindAdGroup(parent.getContext(), this.getItem(position));
			convertView = adGroupViewHolder.itemView;
		} else if (type == 1) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.footer_news, parent, false);
			}
		} else if (type == 0) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_baseshop, parent, false);
				// The holder looks up its child views once and is kept in the tag for reuse.
				convertView.setTag(new ShopVenueViewHolder(convertView));
			}

			ShopVenueViewHolder holder = (ShopVenueViewHolder) convertView.getTag();
			Venue item = (Venue) getItem(position);

			holder.title.setText(item.getName());
			holder.subtitle.setText(item.getDescription());
			// Hidden first, so a recycled row shows no image unless this venue has a usable URL.
			holder.thumbnail.setVisibility(View.GONE);
			if (item.getIcon() != null) {
				String url = item.getIcon().getImage();
				// The thumbnail URL is preferred over the full image whenever it is non-empty.
				if (StringUtils.isNotEmpty(item.getIcon().getThumbnail())) {
					url = item.getIcon().getThumbnail();
				}
				// If both URLs are empty the thumbnail stays hidden.
				if (StringUtils.isNotEmpty(url)) {
					DraweeUtils.loadUrlImage(holder.thumbnail, url, CityApp.dpToPx(50), CityApp.dpToPx(50));
					holder.thumbnail.setVisibility(View.VISIBLE);
				}
			}
		}

		return convertView;
	}

}
