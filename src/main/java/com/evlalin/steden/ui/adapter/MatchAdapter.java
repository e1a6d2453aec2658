/*
 * Shows a list of matches in two layouts. The first row uses a large layout with both club logos,
 * a full date and a start time. Every other row uses a compact layout with the team names, a
 * day/month date and the time. The row kind is the view type, 1 for position 0 and 0 for the rest,
 * so ListView recycles each layout only into rows of the same kind, and each inflated view keeps
 * its holder as its tag.
 */
package com.evlalin.steden.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlalin.steden.data.Match;
import com.evlalin.steden.ui.adapter.holder.FourLineHolder;
import com.evlalin.steden.ui.adapter.holder.ThreeLineHolder;
import com.evlalin.steden.util.DisplayUtils;
import com.evlalin.steden.util.DraweeUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class MatchAdapter extends ArrayAdapter {
	/**
	 * Backs the rows; the ArrayAdapter is built without a list, so getCount and getItem read this
	 * one.
	 */
	private List<Match> matches;

	public MatchAdapter(Context context, List<Match> matches) {

		super(context, 0);

		this.matches = matches;
	}

	public Match getMatch(int position) {
		// List.get throws IndexOutOfBoundsException for a position outside the list.
		return matches.get(position);
	}

	public void setMatches(List<Match> matches) {
		// Only swaps the reference; rows change once the adapter is notified.
		this.matches = matches;
	}

	@Override
	public int getCount() {
		return matches.size();
	}

	@Override
	public Object getItem(int position) {
		return getMatch(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: with five matches, position 0 is type 1 and positions 1 to 4 are type 0.
		return position == 0 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 1) {
			Match item = getMatch(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_first_match, parent, false);

				ThreeLineHolder viewHolder = new ThreeLineHolder();
				viewHolder.subtitle = (TextView) convertView.findViewById(R.id.txtMatchDate);
				viewHolder.detail = (TextView) convertView.findViewById(R.id.txtMatchTime);
				viewHolder.title = (TextView) convertView.findViewById(R.id.txtMatchTitle);
				viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.imgAwayClub);
				viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.imgHomeClub);

				convertView.setTag(viewHolder);
			}

			ThreeLineHolder viewHolder = (ThreeLineHolder) convertView.getTag();

			String score = item.getHomeTeam().getName() + " - " + item.getAwayTeam().getName();

			SimpleDateFormat shortSdf = new SimpleDateFormat("dd MMMM yyyy");
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String date = shortSdf.format(item.getStartDate());
			String time = getContext().getString(R.string.commencement) + ": " + sdf.format(item.getStartDate());

			viewHolder.title.setText(score);
			viewHolder.subtitle.setText(date);
			viewHolder.detail.setText(time);

			// 50 dp is converted to pixels once per bind and used for both logos.
			int smallImage = DisplayUtils.dpToPx(getContext(), 50f);

			// Without a logo the image is cleared, so a recycled view does not keep an old logo.
			if (item.getAwayTeam().getLogo() != null) {
				DraweeUtils.loadUrlImage(viewHolder.image, item.getAwayTeam().getLogo().getImage(), smallImage, smallImage);
			} else {
				DraweeUtils.clearImage(viewHolder.image);
			}

			if (item.getHomeTeam().getLogo() != null) {
				DraweeUtils.loadUrlImage(viewHolder.icon, item.getHomeTeam().getLogo().getImage(), smallImage, smallImage);
			} else {
				DraweeUtils.clearImage(viewHolder.icon);
			}
		} else {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_match, parent, false);

				FourLineHolder viewHolder = new FourLineHolder();
				// The compact holder reuses generic fields: footer shows the away team, detail the
				// home team, title the date and subtitle the time.
				viewHolder.footer = (TextView) convertView.findViewById(R.id.txtAwayTeam);
				viewHolder.detail = (TextView) convertView.findViewById(R.id.txtHomeTeam);
				viewHolder.title = (TextView) convertView.findViewById(R.id.txtMatchDate);
				viewHolder.subtitle = (TextView) convertView.findViewById(R.id.txtMatchTime);

				convertView.setTag(viewHolder);
			}

			FourLineHolder viewHolder = (FourLineHolder) convertView.getTag();
			Match item = getMatch(position);

			viewHolder.footer.setText(item.getAwayTeam().getName());
			viewHolder.detail.setText(item.getHomeTeam().getName());

			// "dd/MM" gives two-digit day and month, for example 07/09.
			SimpleDateFormat shortSdf = new SimpleDateFormat("dd/MM");
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			viewHolder.title.setText(shortSdf.format(item.getStartDate()));
			viewHolder.subtitle.setText(sdf.format(item.getStartDate()));
		}

		return convertView;
	}
}
