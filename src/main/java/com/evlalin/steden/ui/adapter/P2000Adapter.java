/*
 * Lists P2000 messages mixed with ad groups, plus an optional footer row after the last item. Row
 * kinds are 0 message, 1 footer and 2 ad group; getItemViewType decides the kind and getView
 * inflates or reuses the matching layout. Message rows show a title and a formatted date through a
 * holder kept in the view tag, while ad rows are rebuilt on every call.
 */
package com.evlalin.steden.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.data.AdGroup;
import com.evlalin.steden.data.P2000Item;
import com.evlalin.steden.ui.adapter.holder.TwoLineHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class P2000Adapter extends ArrayAdapter<Object> {

	private ArrayList<Object> items;
	private boolean showFooter;
	private String headerTitle, headerSubtitle;
	private AdGroupViewHolder.ViewClickListener itemListener;

	/**
	 * Creates the adapter for the given P2000 messages and ad groups.
	 */
	public P2000Adapter(Context context, int resource, int textViewResourceId, ArrayList<Object> p2000Messages, String headerTitle, String headerSubTitle, AdGroupViewHolder.ViewClickListener itemListener) {

		super(context, resource, textViewResourceId);
		items = p2000Messages;
		this.headerTitle = headerTitle;
		this.itemListener = itemListener;
		this.headerSubtitle = headerSubTitle;

	}

	public ArrayList<Object> getItems() {
		return items;
	}

	public void setItems(ArrayList<Object> items) {
		this.items = items;
	}

	public void setShowFooter(boolean show) {
		showFooter = show;
	}

	@Override
	public int getCount() {
		int count = items.size();
		// Example: 20 messages with the footer on give 21, with the footer at position 20.
		count = showFooter ? count + 1 : count;
		return count;
	}

	@Override
	public Object getItem(int position) {

		// No bounds check, so position must be below the list size.
		return items.get(position);

	}


	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Checked before getItem, which would throw for the footer position one past the end of
		// the list.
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
		}

		if (type == 1) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.footer_news, parent, false);
			}
		} else if (type == 0) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_p2000, parent, false);
				TwoLineHolder holder = new TwoLineHolder();
				holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
				holder.subtitle = (TextView) convertView.findViewById(R.id.txtSubtitle);
				convertView.setTag(holder);
			}

			TwoLineHolder holder = (TwoLineHolder) convertView.getTag();
			String title;

			P2000Item item = (P2000Item) this.getItem(position);

			// A null title becomes empty, so a recycled row's old title is always replaced.
			title = item.getTitle() != null ? item.getTitle() : "";

			holder.title.setText(title);

			Date date = item.getDate();
			// The pattern comes from a string resource, so each locale's resources can set their
			// own date format.
			DateFormat dateFormat = new SimpleDateFormat(getContext().getResources().getString(R.string.p2000_dateformat));

			// An empty subtitle clears the date that a recycled row may still show.
			if (date != null) {
				holder.subtitle.setText(dateFormat.format(date));
			} else {
				holder.subtitle.setText("");
			}
		}

		return convertView;
	}
}
