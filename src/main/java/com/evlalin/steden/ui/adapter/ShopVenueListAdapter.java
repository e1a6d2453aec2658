/*
 * Lists shops as a variant of the venue list, with its own shop row layout, an optional footer and
 * a subtitle built from category, address and city. Its items, footer flag and listener fields are
 * separate from those of VenueListAdapter, and getCount, getItem and getView here read only these
 * copies. The constructor hands the same list to the parent, which orders the venues in place, and
 * then sorts that list again by order itself. getItemViewType gives 1 for the footer and 0 for
 * every other row.
 */
package com.evlalin.steden.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.Venue;
import com.evlalin.steden.ui.adapter.holder.ShopVenueViewHolder;
import com.evlalin.steden.util.DraweeUtils;
import com.evlalin.steden.util.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShopVenueListAdapter extends VenueListAdapter {

	/**
	 * The same list object the parent holds, so a sort by either class reorders one shared list.
	 */
	private List<Object> items;
	private boolean showFooter;
	private AdGroupViewHolder.ViewClickListener itemListener;

	/**
	 * Creates the adapter for the given shops, sorted by their order.
	 */
	public ShopVenueListAdapter(Context context, int resource, int textViewResourceId, List<Object> shopItems, AdGroupViewHolder.ViewClickListener itemListener) {

		// The parent constructor has already ordered the venues of this list in place, with ad
		// groups left in their slots.
		super(context, resource, textViewResourceId, shopItems, itemListener);
		items = shopItems;
		this.itemListener = itemListener;
		// Runs after the parent's sort, on the same list.
		this.sortByOrder();

	}

	private void sortByOrder() {

		Collections.sort(this.items, new Comparator<Object>() {

			@Override
			public int compare(Object item1, Object item2) {

				if (item1 instanceof Venue && item2 instanceof Venue) {
					if (((Venue) item1).getOrder() != null && ((Venue) item2).getOrder() != null) {
						// Ascending order; e.g. orders 2 and 5 put 2 first.
						return ((Venue) item1).getOrder().compareTo(((Venue) item2).getOrder());
					}
				}
				// Pairs with a non-venue entry or a null order compare as equal.
				return 0;

			}
		});
	}

	@Override
	public List<Object> getItems() {
		return items;
	}

	@Override
	public void setItems(List<Object> items) {
		this.items = items;
		// VenueListAdapter sorts the same list in place, keeping ad groups where they are.
		super.setItems(items);
	}

	@Override
	public void setShowFooter(boolean show) {
		// Sets only this class's flag; the parent's footer flag is left as it was.
		showFooter = show;
	}

	@Override
	public int getCount() {
		int count = items.size();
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
		if (showFooter && position == getCount() - 1) {
			return 1;
		}
		return 0;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		if (type == 2) {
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
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_shop, parent, false);
				// The holder looks up its child views once and is kept in the tag for reuse.
				convertView.setTag(new ShopVenueViewHolder(convertView));
			}

			ShopVenueViewHolder holder = (ShopVenueViewHolder) convertView.getTag();
			Venue item = (Venue) getItem(position);

			holder.title.setText(item.getName());
			// The subtitle starts as the category and appends a non-empty address, then a
			// non-empty city, with ", " between them. Example: category "Bakery", address "Main
			// Street 1" and no city give "Bakery, Main Street 1"; with a null category it starts
			// from the address.
			String title = item.getCategory();

			if(StringUtils.isNotEmpty(item.getAddress())) {
				if(title == null) {
					title = item.getAddress();
				} else {
					title = title + ", " + item.getAddress();
				}
			}

			if(StringUtils.isNotEmpty(item.getCity())) {
				if(title == null) {
					title = item.getCity();
				} else {
					title = title + ", " + item.getCity();
				}
			}

			// An empty result hides the subtitle line instead of leaving a blank gap.
			if(StringUtils.isNotEmpty(title)) {
				holder.subtitle.setText(title);
				holder.subtitle.setVisibility(View.VISIBLE);
			} else {
				holder.subtitle.setVisibility(View.GONE);
			}

			// Each image view is hidden when its icon is missing, so a recycled row never shows
			// the previous shop's image.
			if(item.getCategoryIcon() != null) {
				DraweeUtils.loadUrlImage(holder.thumbnail, item.getCategoryIcon().getImage(), CityApp.dpToPx(50), CityApp.dpToPx(50));
				holder.thumbnail.setVisibility(View.VISIBLE);
			} else {
				holder.thumbnail.setVisibility(View.GONE);
			}

			if(item.getIcon() != null) {
				DraweeUtils.loadUrlImage(holder.categoryIcon, item.getIcon().getImage(), CityApp.dpToPx(50), CityApp.dpToPx(50));
				holder.categoryIcon.setVisibility(View.VISIBLE);
			} else {
				holder.categoryIcon.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

}
