/*
 * Shows one mixed list of objects, picking for each row a binder whose item class matches that
 * row's object. A binder's index plus one is the row's view type. Type 0 covers the optional
 * footer row after the last item and any item no binder takes, so ListView recycles a view only
 * into a row of the same kind. Each binder inflates its layout, stores its holder as the view's
 * tag, and later fills that holder from an item. The nested binders cover news, vacancies, menu
 * views, home buttons, matches, agenda items and ad groups.
 */
package com.evlalin.steden.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AdGroup;
import com.evlalin.steden.data.AgendaItem;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.Image;
import com.evlalin.steden.data.ImageRelation;
import com.evlalin.steden.data.Match;
import com.evlalin.steden.data.NewsItem;
import com.evlalin.steden.data.Vacature;
import com.evlalin.steden.data.VacatureMatchCriteria;
import com.evlalin.steden.data.VacatureMatchCriteriaDao;
import com.evlalin.steden.data.VacatureMatchRelation;
import com.evlalin.steden.ui.adapter.holder.AgendaHolder;
import com.evlalin.steden.ui.adapter.holder.ImageTwoLineHolder;
import com.evlalin.steden.ui.adapter.holder.TwoLineHolder;
import com.evlalin.steden.ui.adapter.holder.ThreeLineHolder;
import com.evlalin.steden.ui.adapter.holder.ThumbnailHolder;
import com.evlalin.steden.util.DatabaseHelper;
import com.evlalin.steden.util.DisplayUtils;
import com.evlalin.steden.util.DraweeUtils;
import com.evlalin.steden.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MasterAdapter extends ArrayAdapter<Object> {
	/**
	 * Backs the rows directly; the ArrayAdapter is built without a list, which is why getCount and
	 * getItem read this one instead.
	 */
	private List<Object> items;
	/**
	 * When true, getCount adds one footer row after the last item.
	 */
	private boolean footerVisible;
	/**
	 * Starts empty, so a null varargs array leaves zero binders and every row gets view type 0.
	 */
	private ItemBinder[] binders = new ItemBinder[0];
	private AppView appView;

	/**
	 * The order of binders sets the view types: the binder at index i gives type i + 1.
	 */
	public MasterAdapter(Context context, AppView appView, List<Object> items, ItemBinder... binders) {
		super(context, android.R.layout.simple_list_item_1);

		this.items = items;
		this.appView = appView;
		if (binders != null) {
			this.binders = binders;
		}
	}

	public List<Object> getItems() {
		return items;
	}

	/**
	 * Only swaps the reference; nothing is redrawn here, so the list shows the new rows only after
	 * the adapter is notified.
	 */
	public void setItems(List<Object> items) {
		this.items = items;
	}

	public void setFooterVisible(boolean visible) {
		footerVisible = visible;
	}

	@Override
	public int getCount() {
		// Example: 10 items with the footer visible give 11 rows, with the footer at position 10.
		int count = items.size();
		if (footerVisible) {
			count++;
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		// The footer is the last row, past the items; it has no item, so its position reads null.
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public int getItemViewType(int position) {
		// The footer row at getCount() - 1 skips the search and falls to type 0. Otherwise the
		// first binder that handles the item wins, so with binders {news, agenda} an AgendaItem
		// gets type 2.
		if (!footerVisible || position != getCount() - 1) {
			for (int i = 0; i < binders.length; i++) {
				ItemBinder binder = binders[i];
				if (binder.handles(getItem(position))) {
					return i + 1;
				}
			}
		}

		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// One type per binder plus type 0, so every value getItemViewType returns, 0 through
		// binders.length, is in range.
		return binders.length + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Type 0 rows (the footer and items no binder takes) inflate the footer layout when
		// nothing can be recycled.
		if (getItemViewType(position) == 0 && convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.footer_news, parent, false);
		}

		Object item = getItem(position);
		// A View stored among the items is shown as it is, replacing any recycled or inflated
		// view. For the footer the item is null, no binder handles null, and the footer view is
		// returned unbound.
		if (item instanceof View) {
			convertView = (View) item;
		} else {
			// Every binder that handles the item binds it, not only the first; the first of them
			// creates the view when none is recycled. bind receives the view's tag as its holder,
			// so each createView must set its holder as that tag.
			for (ItemBinder binder : binders) {
				if (binder.handles(getItem(position))) {
					if (convertView == null) {
						convertView = binder.createView(getContext(), parent);
					}

					binder.bind(item, convertView.getTag());
				}
			}
		}

		return convertView;
	}

	/**
	 * Pairs an item class with a layout and holder; VH is the type createView must store as the
	 * view's tag, because bind receives that tag through an unchecked call.
	 */
	public abstract static class ItemBinder<T, VH> {
		private Class<T> itemClass;

		public ItemBinder(Class<T> itemClass) {
			this.itemClass = itemClass;
		}

		public abstract View createView(Context context, ViewGroup parent);

		public abstract void bind(T item, VH viewHolder);

		/**
		 * isInstance also matches subclasses and is false for null.
		 */
		public boolean handles(Object item) {
			return itemClass.isInstance(item);
		}
	}

	public static class NewsItemAdapter extends ItemBinder<NewsItem, ThumbnailHolder> {
		public NewsItemAdapter() {
			super(NewsItem.class);
		}

		@Override
		public View createView(Context context, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.list_item_news, parent, false);

			ThumbnailHolder viewHolder = new ThumbnailHolder();
			viewHolder.container = (LinearLayout) view.findViewById(R.id.llDate);
			viewHolder.title = (TextView) view.findViewById(R.id.txtTitle);
			viewHolder.subtitle = (TextView) view.findViewById(R.id.txtSubtitle);
			viewHolder.image = (SimpleDraweeView) view.findViewById(R.id.imgThumbnail);

			view.setTag(viewHolder);

			return view;
		}

		@Override
		public void bind(NewsItem newsItem, ThumbnailHolder viewHolder) {
			viewHolder.container.setVisibility(View.VISIBLE);

			viewHolder.title.setText(Html.fromHtml(newsItem.getTitle()));

			// The subtitle falls back from the description to the content, then to an empty
			// string.
			String message = newsItem.getDescription();
			if (message == null) {
				message = newsItem.getContent();
			}
			if (message == null) {
				message = "";
			}

			viewHolder.subtitle.setText(message);

			// show the first image, if present
			List<ImageRelation> images = newsItem.getImageRelations();

			viewHolder.container.setVisibility(View.GONE);

			// Only the first image relation is shown; the placeholder icon is set first, replacing
			// whatever a recycled row showed.
			if (images != null && !images.isEmpty()) {
				viewHolder.image.setImageResource(R.drawable.ci_icon);

				Image image = images.get(0).getImage();

				String mainImageUrl = image.getImage();
				// The thumbnail is used when it is not empty, otherwise the full image; either way
				// it is requested at 30 dp square.
				String smallImageUrl = StringUtils.isNotEmpty(image.getThumbnail()) ? image.getThumbnail() : mainImageUrl;

				DraweeUtils.loadUrlImage(viewHolder.image, smallImageUrl, DisplayUtils.dpToPx(CityApp.getAppContext(), 30f),
						DisplayUtils.dpToPx(CityApp.getAppContext(), 30f));
			} else {
				viewHolder.image.setImageResource(R.drawable.ci_icon);
				viewHolder.container.setVisibility(View.GONE);
			}
		}
	}

	public static class VacatureItemAdapter extends ItemBinder<Vacature, TwoLineHolder> {
		public VacatureItemAdapter() {
			super(Vacature.class);
		}

		@Override
		public View createView(Context context, ViewGroup parent) {
			final View view = LayoutInflater.from(context).inflate(R.layout.list_item_vaca, parent, false);

			TwoLineHolder viewHolder = new TwoLineHolder();
			viewHolder.subtitle = (TextView) view.findViewById(R.id.txtLocation);
			viewHolder.title = (TextView) view.findViewById(R.id.txtTitle);

			view.setTag(viewHolder);

			return view;
		}

		@Override
		public void bind(Vacature vacature, TwoLineHolder viewHolder) {
			viewHolder.title.setText(vacature.getTitle());

			// The subtitle is the vacancy's city followed by its criteria values; with neither it
			// stays blank.
			String subTitle = "";

			if (vacature.getLocation() != null) {
				subTitle = vacature.getLocation().getCity();
			}

			// The DAO session is fetched, and each criterion is loaded by id, on every bind; ids
			// with no stored criterion are skipped.
			VacatureMatchCriteriaDao vacatureMatchCriteriaDao = DatabaseHelper.getDaoSession(viewHolder.subtitle.getContext()).getVacatureMatchCriteriaDao();
			for (VacatureMatchRelation matchCriteriaRelation : vacature.getMatchCriteriaRelations()) {

				VacatureMatchCriteria matchCriteria = vacatureMatchCriteriaDao.load(matchCriteriaRelation.getMatchCriteriaId());
				if (matchCriteria != null) {
					// Example: city Delft with criteria values A and B gives "Delft | A | B"; with
					// a null or empty city the first value starts the text without a separator.
					if (subTitle != null && !subTitle.isEmpty()) {
						subTitle = subTitle + " | " + matchCriteria.getValue();
					} else {
						subTitle = matchCriteria.getValue();
					}
				}
			}

			viewHolder.subtitle.setText(subTitle);
		}
	}

	public static class AppViewAdapter extends ItemBinder<AppView, ImageTwoLineHolder> {
		public AppViewAdapter() {
			super(AppView.class);
		}

		@Override
		public View createView(Context context, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.list_item_home_button, parent, false);

			ImageTwoLineHolder viewHolder = new ImageTwoLineHolder();
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.subtitle = (TextView) view.findViewById(R.id.subtitle);

			viewHolder.image = (SimpleDraweeView) view.findViewById(R.id.icon);

			view.setTag(viewHolder);

			return view;
		}

		@Override
		public void bind(AppView appView, ImageTwoLineHolder itemViewHolder) {
			// A null name shows as empty text; the subtitle is left untouched.
			itemViewHolder.title.setText(appView.getName() != null ? appView.getName() : "");

			// Cleared first so a recycled row loses its old icon when this view has none.
			DraweeUtils.clearImage(itemViewHolder.image);

			if (StringUtils.isNotEmpty(appView.getIcon())) {
				DraweeUtils.loadUrlImage(itemViewHolder.image, appView.getIcon(), CityApp.dpToPx(50f), CityApp.dpToPx(50f));
			}
		}
	}

	public static class HomeButtonAdapter extends ItemBinder<HomeButtonAdapter.HomeButton, ImageTwoLineHolder> {
		public HomeButtonAdapter() {
			super(HomeButton.class);
		}

		@Override
		public View createView(Context context, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.list_item_home_button, parent, false);

			ImageTwoLineHolder viewHolder = new ImageTwoLineHolder();
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.subtitle = (TextView) view.findViewById(R.id.subtitle);

			viewHolder.image = (SimpleDraweeView) view.findViewById(R.id.icon);

			view.setTag(viewHolder);

			return view;
		}

		@Override
		public void bind(HomeButton homeButton, ImageTwoLineHolder holder) {
			holder.title.setText(homeButton.getTitle());

			DraweeUtils.clearImage(holder.image);

			// A non-zero drawable resource takes priority over the URL; 0 serves as the
			// no-resource value, since Android resource ids are never 0.
			if (homeButton.getIconResource() != 0) {
				DraweeUtils.loadResourceImage(holder.image, homeButton.getIconResource(), CityApp.dpToPx(50f), CityApp.dpToPx(50f));
			} else {
				DraweeUtils.loadUrlImage(holder.image, homeButton.getIconUrl(), CityApp.dpToPx(50f), CityApp.dpToPx(50f));
			}
		}

		/**
		 * Items shown by this binder; getIconResource returns 0 when the icon should come from
		 * getIconUrl.
		 */
		public interface HomeButton {
			int getId();

			int getIconResource();

			String getIconUrl();

			String getTitle();
		}
	}

	public static class FirstMatchAdapter extends ItemBinder<Match, ThreeLineHolder> {
		public FirstMatchAdapter() {
			super(Match.class);
		}

		@Override
		public View createView(Context context, ViewGroup parent) {
			View convertView = LayoutInflater.from(context).inflate(R.layout.listitem_first_match, parent, false);

			ThreeLineHolder viewHolder = new ThreeLineHolder();
			viewHolder.subtitle = (TextView) convertView.findViewById(R.id.txtMatchDate);
			viewHolder.detail = (TextView) convertView.findViewById(R.id.txtMatchTime);
			viewHolder.title = (TextView) convertView.findViewById(R.id.txtMatchTitle);
			// image holds the away club's logo and icon the home club's.
			viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.imgAwayClub);
			viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.imgHomeClub);

			convertView.setTag(viewHolder);

			return convertView;
		}

		@Override
		public void bind(Match item, ThreeLineHolder viewHolder) {
			// The title joins the two team names as "home - away".
			String score = item.getHomeTeam().getName() + " - " + item.getAwayTeam().getName();

			// Both patterns use the default locale: the date shows the full month name, and the
			// time is prefixed with the commencement string and a colon.
			SimpleDateFormat shortSdf = new SimpleDateFormat("dd MMMM yyyy");
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String date = shortSdf.format(item.getStartDate());
			String time = viewHolder.subtitle.getContext().getString(R.string.commencement) + ": " + sdf.format(item.getStartDate());

			viewHolder.title.setText(score);
			viewHolder.subtitle.setText(date);
			viewHolder.detail.setText(time);

			// When the logo is null, the recycled row's old logo is cleared and none is loaded.
			DraweeUtils.clearImage(viewHolder.image);
			if (item.getAwayTeam().getLogo() != null) {
				DraweeUtils.loadUrlImage(viewHolder.image, item.getAwayTeam().getLogo().getImage(), CityApp.dpToPx(50f), CityApp.dpToPx(50f));
			}

			DraweeUtils.clearImage(viewHolder.icon);
			if (item.getHomeTeam().getLogo() != null) {
				DraweeUtils.loadUrlImage(viewHolder.icon, item.getHomeTeam().getLogo().getImage(), CityApp.dpToPx(50f), CityApp.dpToPx(50f));
			}
		}
	}

	public static class AgendaItemAdapter extends ItemBinder<AgendaItem, AgendaHolder> {
		/**
		 * Supplies the tint and title colours for the promotion flag; Color.parseColor throws
		 * IllegalArgumentException for a string it cannot parse.
		 */
		private AppView appView;

		public AgendaItemAdapter(AppView appView) {
			super(AgendaItem.class);

			this.appView = appView;
		}

		@Override
		public View createView(Context context, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.list_item_agenda, parent, false);

			AgendaHolder itemViewHolder = new AgendaHolder();
			itemViewHolder.endDay = (TextView) view.findViewById(R.id.txtEndDay);

			itemViewHolder.llDate = (LinearLayout) view.findViewById(R.id.llDate);
			itemViewHolder.llPromotionIndicator = (LinearLayout) view.findViewById(R.id.llPromotionIndicator);
			itemViewHolder.txtPromotionIndicator = (TextView) view.findViewById(R.id.txtPromotionIndicator);

			itemViewHolder.location = (TextView) view.findViewById(R.id.txtLocation);
			itemViewHolder.startDay = (TextView) view.findViewById(R.id.txtStartDay);
			itemViewHolder.title = (TextView) view.findViewById(R.id.txtTitle);
			itemViewHolder.tm = (TextView) view.findViewById(R.id.txtTm);

			itemViewHolder.endMonth = (TextView) view.findViewById(R.id.txtEndMonth);
			itemViewHolder.month = (TextView) view.findViewById(R.id.txtMonth);

			itemViewHolder.llTitle = (LinearLayout) view.findViewById(R.id.llTitle);

			view.setTag(itemViewHolder);

			return view;
		}

		@Override
		public void bind(AgendaItem item, AgendaHolder itemViewHolder) {
			String title = (item.getTitle() != null) ? item.getTitle() : "";
			itemViewHolder.title.setText(title);

			String location = (item.getLocation() != null) ? item.getLocation() : "";
			itemViewHolder.location.setText(location);

			// A non-empty flag shows the promotion strip and puts 20 dp of bottom padding under
			// the date. Otherwise both paddings are reset, so a recycled promoted row does not
			// keep them.
			if (StringUtils.isNotEmpty(item.getFlag())) {
				itemViewHolder.llPromotionIndicator.setVisibility(View.VISIBLE);
				itemViewHolder.llDate.setPadding(0, 0, 0, DisplayUtils.dpToPx(itemViewHolder.llDate.getContext(), 20f));
				itemViewHolder.txtPromotionIndicator.setText(item.getFlag());
				itemViewHolder.txtPromotionIndicator.setBackgroundColor(Color.parseColor(appView.getTintColor()));
				itemViewHolder.txtPromotionIndicator.setTextColor(Color.parseColor(appView.getTitleColor()));
			} else {
				itemViewHolder.llPromotionIndicator.setVisibility(View.GONE);
				itemViewHolder.llDate.setPadding(0, 0, 0, 0);
				itemViewHolder.llTitle.setPadding(0, 0, 0, 0);
			}

			Date startDate = item.getStartDate();
			Date endDate = item.getEndDate();

			SimpleDateFormat dayFormat = new SimpleDateFormat("d");
			SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");

			if (startDate != null) {
				String day = dayFormat.format(startDate);
				itemViewHolder.startDay.setText(day);

				String month = monthFormat.format(startDate);
				itemViewHolder.month.setText(month);

				// The item counts as multi-day when the day of month, month or year differ; these
				// Date getters read local time.
				if (endDate != null && ((startDate.getDate() != endDate.getDate())
						|| (startDate.getMonth() != endDate.getMonth())
						|| (startDate.getYear() != endDate.getYear()))) {
					itemViewHolder.tm.setVisibility(View.VISIBLE);
					itemViewHolder.endDay.setVisibility(View.VISIBLE);

					// The start day shrinks to 15 sp to leave room for the end day; a single-day
					// item sets it back to 20 sp.
					itemViewHolder.startDay.setTextSize(15);

					itemViewHolder.endMonth.setVisibility(View.VISIBLE);

					String dayEnd = dayFormat.format(endDate);
					itemViewHolder.endDay.setText(dayEnd);

					String monthEnd = monthFormat.format(endDate);
					// Example: start on the 30th and end on the 2nd of the next month shows the
					// end month; end on the 5th of the same month hides it.
					if (!monthEnd.equals(month)) {
						itemViewHolder.endMonth.setText(monthEnd);
					} else {
						itemViewHolder.endMonth.setVisibility(View.GONE);
					}
				} else {
					itemViewHolder.tm.setVisibility(View.GONE);
					itemViewHolder.endDay.setVisibility(View.GONE);

					itemViewHolder.endMonth.setVisibility(View.GONE);
					itemViewHolder.startDay.setTextSize(20);
				}
			}
		}
	}

	public static class AdGroupAdapter extends ItemBinder<AdGroup, AdGroupViewHolder> {
		/**
		 * Handed to every holder this binder creates.
		 */
		private AdGroupViewHolder.ViewClickListener listener;

		public AdGroupAdapter(AdGroupViewHolder.ViewClickListener listener) {
			super(AdGroup.class);
			this.listener = listener;
		}

		@Override
		public View createView(Context context, ViewGroup parent) {
			// The holder owns the inflated view as itemView; tagging that view with the holder is
			// what lets getView pass it back to bind.
			AdGroupViewHolder holder = new AdGroupViewHolder(LayoutInflater.from(parent.getContext())
					.inflate(R.layout.listitem_adgroup, parent, false), listener);

			View view = holder.itemView;
			view.setTag(holder);

			return view;
		}

		@Override
		public void bind(AdGroup item, AdGroupViewHolder holder) {
			holder.bindAdGroup(holder.itemView.getContext(), item);
		}
	}
}
