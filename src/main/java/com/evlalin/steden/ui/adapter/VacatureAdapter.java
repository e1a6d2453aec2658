/*
 * Lists job vacancies mixed with ad groups and an optional footer row. Type 0 is a vacancy, 1 the
 * footer and 2 an ad group; ad rows are rebuilt on each call, and the other rows reuse
 * convertView. A vacancy row shows its title and a subtitle joined from the location's city and
 * the values of its match criteria, each criterion loaded by id from the database while the row is
 * bound.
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
import com.evlalin.steden.data.Vacature;
import com.evlalin.steden.data.VacatureMatchCriteria;
import com.evlalin.steden.data.VacatureMatchCriteriaDao;
import com.evlalin.steden.data.VacatureMatchRelation;
import com.evlalin.steden.ui.adapter.holder.TwoLineHolder;
import com.evlalin.steden.util.DatabaseHelper;

import java.util.ArrayList;

public class VacatureAdapter extends ArrayAdapter<Object> {

	private ArrayList<Object> items;
	private boolean showFooter;
	private AdGroupViewHolder.ViewClickListener itemListener;

	/**
	 * Creates the adapter for the given vacancies and ad groups.
	 */
	public VacatureAdapter(Context context, int resource, int textViewResourceId, ArrayList<Object> vacatureItems, AdGroupViewHolder.ViewClickListener itemListener) {

		super(context, resource, textViewResourceId);
		items = vacatureItems;
		this.itemListener = itemListener;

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
		// Example: 5 vacancies with the footer on give 6.
		int count = items.size();
		count = showFooter ? count + 1 : count;
		return count;
	}

	@Override
	public Object getItem(int position) {

		// The footer position has no item and gives null.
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
		}

		if (type == 1) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.footer_news, parent, false);
			}

		} else if (type == 0) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_vaca, parent, false);

				// The subtitle slot is bound to the location text view, which shows the joined
				// location and criteria text.
				TwoLineHolder holder = new TwoLineHolder();
				holder.subtitle = (TextView) convertView.findViewById(R.id.txtLocation);
				holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
				convertView.setTag(holder);
			}

			TwoLineHolder holder = (TwoLineHolder) convertView.getTag();

			Vacature item = (Vacature) getItem(position);
			holder.title.setText(item.getTitle());
			// The subtitle is the place followed by the match-criteria values, joined with " | ".
			String jobLocation = "";
			// Without a location the text starts empty; a null city also counts as empty in the
			// join below.
			if(item.getLocation() != null) {
				jobLocation = item.getLocation().getCity();
			}
			// The DAO is fetched from the session for this context on every bind.
			VacatureMatchCriteriaDao vacatureMatchCriteriaDao = DatabaseHelper.getDaoSession(getContext()).getVacatureMatchCriteriaDao();
			for(VacatureMatchRelation matchCriteriaRelation : item.getMatchCriteriaRelations()) {
				// Criteria not found by id are skipped. Example: city "A" with criteria values "B"
				// and "C" gives "A | B | C", and with no city it gives "B | C".
				VacatureMatchCriteria matchCriteria = vacatureMatchCriteriaDao.load(matchCriteriaRelation.getMatchCriteriaId());
				if(matchCriteria != null) {
					if(jobLocation != null && !jobLocation.isEmpty()) {
						jobLocation = jobLocation + " | " + matchCriteria.getValue();
					} else {
						jobLocation = matchCriteria.getValue();
					}
				}
			}
			// Set on every bind, so a recycled row never keeps the previous subtitle.
			holder.subtitle.setText(jobLocation);
		}

		return convertView;
	}

}
