/*
 * Shows a mixed list of news items, matches and ad groups, with an optional footer row after the
 * last item. getItemViewType picks the row kind from the footer flag and the item's class (0 news,
 * 1 match, 2 footer, 3 ad group), and getView builds or reuses the matching layout. News and match
 * rows cache their child views in a holder stored as the view tag, while ad group rows are built
 * fresh on each call. The item list and the footer flag can be swapped after construction and are
 * read again on every count and bind.
 */
package com.evlalin.steden.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlalin.steden.data.AdGroup;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.Image;
import com.evlalin.steden.data.ImageRelation;
import com.evlalin.steden.data.Match;
import com.evlalin.steden.data.NewsItem;
import com.evlalin.steden.ui.adapter.holder.ThreeLineHolder;
import com.evlalin.steden.ui.adapter.holder.ThumbnailHolder;
import com.evlalin.steden.util.DisplayUtils;
import com.evlalin.steden.util.DraweeUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class NewsAdapter extends ArrayAdapter<Object> {

	/**
	 * Any element that is not a Match or an AdGroup falls into the news type and is cast to
	 * NewsItem in getView.
	 */
	private List<Object> items;
	private boolean showFooter;
	private AdGroupViewHolder.ViewClickListener itemListener;


	/**
	 * Creates the adapter for the given news items, matches and ad groups.
	 */
	public NewsAdapter(Context context, AppView appView, List<Object> newsItems, AdGroupViewHolder.ViewClickListener itemListener) {

		super(context,android.R.layout.simple_list_item_1);
		items = newsItems;
		this.itemListener = itemListener;

	}

	public List<Object> getItems() {
		return items;
	}

	public void setItems(List<Object> items) {
		this.items = items;
	}

	public void setShowFooter(boolean show) {
		showFooter = show;
	}

	@Override
	public int getCount() {
		int count = items.size();
		// Example: 10 items with the footer on give a count of 11, with the footer at position 10.
		count = showFooter ? count + 1 : count;
		return count;
	}

	@Override
	public Object getItem(int position) {
		// The footer position, which a tap on the footer row passes, has no item and gives null.
		return position < items.size() ? items.get(position) : null;
	}


	@Override
	public int getViewTypeCount() {
		// One pool per type returned by getItemViewType, so a recycled view is only handed back to
		// a row of the same kind.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Footer check must come before getItem, which has no item for the extra position.
		if(showFooter && position == getCount() - 1) {
			return 2;
		}
		// Anything not a Match and not an AdGroup is treated as a news item.
		if (getItem(position) instanceof Match) {
			return 1;
		}
		if (getItem(position) instanceof AdGroup) {
			return 3;
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {



		int type = getItemViewType(position);
		if (type == 3) {
			// convertView is not reused here; each ad row gets a freshly inflated layout and its
			// own holder, so the listener and the bound group never carry over from another row.
			final View adItem = LayoutInflater.from(getContext()).inflate(R.layout.listitem_adgroup, parent, false);
			AdGroupViewHolder adGroupViewHolder = new AdGroupViewHolder(adItem, itemListener);
			adGroupViewHolder.bindAdGroup(parent.getContext(), this.getItem(position));
			convertView = adGroupViewHolder.itemView;
		}

		else if(type == 2) {

			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.footer_news, parent, false);
			}

		} else if(type == 1) {
			if(convertView == null) {

				convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_first_match, parent, false);

				// The holder is built once per inflated view and kept in its tag, so later binds
				// skip the findViewById lookups.
				ThreeLineHolder holder = new ThreeLineHolder();
				holder.subtitle = (TextView) convertView.findViewById(R.id.txtMatchDate);
				holder.detail = (TextView) convertView.findViewById(R.id.txtMatchTime);
				holder.title = (TextView) convertView.findViewById(R.id.txtMatchTitle);
				holder.image = (SimpleDraweeView) convertView.findViewById(R.id.imgAwayClub);
				holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.imgHomeClub);

				convertView.setTag(holder);
			}

			ThreeLineHolder holder = (ThreeLineHolder) convertView.getTag();
			Match item = (Match)items.get(position);

			// Example: home team "A" and away team "B" give "A - B"; the date line uses the full
			// month name, and the time line is the commencement label, a colon and HH:mm.
			String title = item.getHomeTeam().getName() +" - "+ item.getAwayTeam().getName();
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			String dateText = dateFormat.format(item.getStartDate());
			String timeText = getContext().getString(R.string.commencement) +": "+ timeFormat.format(item.getStartDate());

			holder.title.setText(title);
			holder.subtitle.setText(dateText);
			holder.detail.setText(timeText);

			// Away logo goes into image and home logo into icon, both loaded at 50 by 50 dp; a
			// missing logo clears its view so a recycled row never shows the previous match's
			// logo.
			if (item.getAwayTeam().getLogo() != null) {
				DraweeUtils.loadUrlImage(holder.image, item.getAwayTeam().getLogo().getImage(), DisplayUtils.dpToPx(getContext(), 50), DisplayUtils.dpToPx(getContext(), 50));
			} else {
				DraweeUtils.clearImage(holder.image);
			}
			if (item.getHomeTeam().getLogo() != null) {
				DraweeUtils.loadUrlImage(holder.icon, item.getHomeTeam().getLogo().getImage(), DisplayUtils.dpToPx(getContext(), 50), DisplayUtils.dpToPx(getContext(), 50));
			} else {
				DraweeUtils.clearImage(holder.icon);
			}

		} else if(type == 0) {

			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_news, parent, false);

				ThumbnailHolder holder = new ThumbnailHolder();
				holder.container = (LinearLayout) convertView.findViewById(R.id.llDate);
				holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
				holder.subtitle = (TextView) convertView.findViewById(R.id.txtSubtitle);
				holder.image = (SimpleDraweeView) convertView.findViewById(R.id.imgThumbnail);
				convertView.setTag(holder);
			}


			final ThumbnailHolder holder = (ThumbnailHolder) convertView.getTag();

			NewsItem item = (NewsItem)items.get(position);
			holder.container.setVisibility(View.VISIBLE);
			// Titles may carry HTML markup, which fromHtml turns into styled text.
			holder.title.setText(Html.fromHtml(item.getTitle()));

			// Falls back from description to content to an empty string, so a recycled row never
			// keeps the previous subtitle.
			String subtitle = item.getDescription() == null? item.getContent() : item.getDescription();
			subtitle = subtitle == null ? "" : subtitle;

			holder.subtitle.setText(subtitle);

			List<ImageRelation> imageRelations = item.getImageRelations();
			// The date container stays hidden until the thumbnail has loaded.
			holder.container.setVisibility(View.GONE);

			if (imageRelations != null && !imageRelations.isEmpty()) {
				Image medium = imageRelations.get(0).getImage();

				// The app icon serves as a placeholder until the download completes.
				holder.image.setImageResource(R.drawable.ci_icon);
				String url = medium.getImage();
				// The thumbnail URL is used unless it is null or empty, in which case the full
				// image URL is used.
				String thumbnailUrl = medium.getThumbnail() == null || medium.getThumbnail().equals("") ? url : medium.getThumbnail();
				DraweeUtils.loadUrlImage(holder.image, thumbnailUrl, DisplayUtils.dpToPx(getContext(), 50), DisplayUtils.dpToPx(getContext(), 50), new BaseControllerListener() {
					@Override
					public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
						// Runs when the final image is set, so a row whose image never loads keeps
						// its date container hidden.
						holder.container.setVisibility(View.VISIBLE);
					}
				});
			} else {
				holder.image.setImageResource(R.drawable.ci_icon);
				holder.container.setVisibility(View.GONE);
			}

		}

		return convertView;
	}
}
