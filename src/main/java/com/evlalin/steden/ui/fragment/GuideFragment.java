/*
 * Shows a swipeable guide built from help items in the local database, one page per item, with a
 * button that moves forward page by page and closes the guide after the last one. Items load when
 * the view is created and again whenever the event bus reports updated help content; an empty
 * reload closes the guide. The adapter inflates each page once, caches it by position and refills
 * it from its item on every instantiation.
 */
package com.evlalin.steden.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.percent.PercentFrameLayout;
import android.support.percent.PercentLayoutHelper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.api.AppEvent;
import com.evlalin.steden.data.HelpItem;
import com.evlalin.steden.data.HelpItemDao;
import com.evlalin.steden.data.Image;
import com.evlalin.steden.util.DraweeUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends BaseFragment
{

	@Bind(R.id.pager)
	protected ViewPager pager;

	@Bind(R.id.action)
	protected Button action;

	@Bind(R.id.close_button)
	protected ImageView closeButton;

	@Bind(R.id.pager_indicator)
	protected CirclePageIndicator pagerIndicator;

	private TextViewPagerAdapter adapter = new TextViewPagerAdapter();

	public static GuideFragment newInstance()
	{
		Bundle ba = new Bundle();
		GuideFragment fragment = new GuideFragment();

		fragment.setArguments(ba);

		return fragment;
	}

	private void updateActionText(boolean isLastPage)
	{
		if (isLastPage)
		{
			action.setText(R.string.begin);
		}
		else
		{
			action.setText(R.string.next);
		}
	}

	/**
	 * Loads the guide items into the adapter.
	 *
	 * @return true if there are any guide items to show
	 */
	private boolean loadItems()
	{
		// Only items not flagged DidYouKnow are kept, sorted by ascending Order; items stored with
		// orders 2, 0, 1 appear as pages in the order 0, 1, 2.
		List<HelpItem> items = CityApp.getDaoSession().getHelpItemDao().queryBuilder().where(HelpItemDao.Properties.DidYouKnow.eq(false)).orderAsc(HelpItemDao.Properties.Order).list();
		this.adapter.setItems(items);
		return items.size() > 0;
	}

	private void dismissGuide()
	{
		getManagerCallbacks().closeGuide();
	}

	@OnClick(R.id.action)
	public void onActionClicked(View view)
	{
		// On the last page, or with no pages at all (count 0 gives 0 >= -1), the tap closes the
		// guide; otherwise it animates one page forward. With three items, page 1 moves to page 2
		// and page 2 closes.
		if (pager.getCurrentItem() >= adapter.getCount()-1)
		{
			dismissGuide();
		}
		else
		{
			pager.setCurrentItem(pager.getCurrentItem()+1, true);
		}
	}

	@Subscribe
	public void onApiNotification(AppEvent event)
	{
		// Other event types are ignored. A reload that yields items makes the adapter drop and
		// rebuild every page.
		if (event.getType() == AppEvent.EventType.HELP_UPDATED)
		{
			if (!loadItems())
			{
				// nothing to show, skip the guide.
				dismissGuide();
			}
		}
	}

	@OnClick(R.id.close_button)
	public void onCloseClicked(View view)
	{
		dismissGuide();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_guide, container, false);
		ButterKnife.bind(this, v);
		// Registered only after binding, because a help event reloads items and may dismiss;
		// onDestroyView unregisters before the fields are cleared.
		CityApp.getEventBus().register(this);

		pager.setAdapter(adapter);
		// The page listener is given to the indicator, which is attached to the pager just above,
		// so page changes reach it through the indicator.
		pagerIndicator.setViewPager(pager);
		pagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// Fires repeatedly while a swipe is in progress, with position being the leftmost
				// page shown, so the label follows the drag and not just the final selection.
				updateActionText(position == adapter.getCount()-1);
			}

			@Override
			public void onPageSelected(int position)
			{
				updateActionText(position == adapter.getCount()-1);

				HelpItem item = adapter.getItem(position);

				if (item != null)
				{
					try
					{
						int backgroundColor = Color.parseColor(item.getBackgroundColor());
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}

					try
					{
						// If parseColor rejects the string, the exception is printed and the
						// button and close icon keep their previous tint.
						int textColor = Color.parseColor(item.getTextColor());
						action.setTextColor(textColor);
						closeButton.setColorFilter(textColor);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}

				}
			}
		});

		// Fills the pager with whatever the database holds now; unlike the event path, an empty
		// result here does not close the guide.
		loadItems();

		return v;
	}

	@Override
	public void onDestroyView()
	{
		// Unregistering before unbinding keeps a late help event from reaching the nulled view
		// fields.
		CityApp.getEventBus().unregister(this);
		ButterKnife.unbind(this);
		super.onDestroyView();
	}

	/**
	 * Holds one inflated guide page; root is what the adapter attaches to and detaches from the
	 * pager, and the holder itself is the key object returned for that page.
	 */
	public static class GuideViewHolder
	{
		private View root;

		@Bind(R.id.background)
		protected SimpleDraweeView background;

		@Bind(R.id.title)
		protected TextView title;

		@Bind(R.id.text)
		protected TextView text;

		@Bind(R.id.image_top)
		protected SimpleDraweeView imageTop;

		@Bind(R.id.image_center)
		protected SimpleDraweeView imageCenter;

		@Bind(R.id.image_bottom)
		protected SimpleDraweeView imageBottom;

		public GuideViewHolder(Context ctx, ViewGroup parent)
		{
			root = LayoutInflater.from(ctx).inflate(R.layout.listitem_guide, parent, false);
			ButterKnife.bind(this, root);
		}
	}

	/**
	 * Keeps a copy of the items and a holder array of the same length, filled lazily by position;
	 * every setItems replaces the array, so all cached pages are discarded.
	 */
	private static class TextViewPagerAdapter extends PagerAdapter
	{
		private List<HelpItem> items = new ArrayList<>();
		private GuideViewHolder holders[] = new GuideViewHolder[0];

		/**
		 * Makes the slot and its parent visible again after instantiateItem hid them, then sets
		 * the width as a share of the parent: small 0.25, normal 0.5, large 1.0; any other size
		 * value leaves the current percent unchanged.
		 */
		private void applyImageSize(SimpleDraweeView imageView, HelpItem item)
		{
			((View)imageView.getParent()).setVisibility(View.VISIBLE);
			imageView.setVisibility(View.VISIBLE);
			PercentFrameLayout.LayoutParams layoutParams = (PercentFrameLayout.LayoutParams)imageView.getLayoutParams();
			PercentLayoutHelper.PercentLayoutInfo percentInfo = layoutParams.getPercentLayoutInfo();

			if ("small".equalsIgnoreCase(item.getImageSize()))
			{
				percentInfo.widthPercent = 0.25f;
			}
			else if ("large".equalsIgnoreCase(item.getImageSize()))
			{
				percentInfo.widthPercent = 1.0f;
			}
			else if ("normal".equalsIgnoreCase(item.getImageSize()))
			{
				percentInfo.widthPercent = 0.5f;
			}
		}

		public HelpItem getItem(int position)
		{
			if (position >= 0 && position < items.size())
			{
				return items.get(position);
			}

			return null;
		}

		public void setItems(List<HelpItem> items)
		{
			this.items.clear();
			// The elements are copied, so later changes to the caller's list do not reach the
			// pager; the holder array is rebuilt at the new size, so every position is inflated
			// again.
			this.items.addAll(items);
			holders = new GuideViewHolder[items.size()];
			notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Every page is dropped on notifyDataSetChanged, so setItems inflates them afresh.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(((GuideViewHolder) object).root);
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Add all views to an array so we only inflate once
			if (holders[position] == null)
			{
				holders[position] = new GuideViewHolder(CityApp.getAppContext(), container);
			}

			GuideViewHolder holder = holders[position];

			HelpItem item = items.get(position);
			holder.title.setText(item.getTitle());
			holder.text.setText(item.getText());

			// All three slots and their parents are hidden first, because a reused holder may
			// still show the slot from an earlier bind; at most one is made visible again below.
			holder.imageTop.setVisibility(View.GONE);
			((View)holder.imageTop.getParent()).setVisibility(View.GONE);
			holder.imageCenter.setVisibility(View.GONE);
			((View)holder.imageCenter.getParent()).setVisibility(View.GONE);
			holder.imageBottom.setVisibility(View.GONE);
			((View)holder.imageBottom.getParent()).setVisibility(View.GONE);

			if (item.getBackgroundImage() != null)
			{
				DraweeUtils.loadUrlImage(holder.background, item.getBackgroundImage().getImage(), -1, -1);
			}
			else
			{
				DraweeUtils.loadUrlImage(holder.background, "", -1,-1);
			}

			Image illustration = item.getImage();

			if (illustration != null)
			{
				// The item's position picks the slot, compared case-insensitively; any value other
				// than top, middle or bottom leaves every slot hidden.
				if ("top".equalsIgnoreCase(item.getPosition()))
				{
					// Width is widened to double before dividing so the ratio keeps its fraction:
					// 800 by 600 gives about 1.33, where int division would give 1.
					holder.imageTop.setAspectRatio((float) ((double) illustration.getImageWidth() / illustration.getImageHeight()));
					DraweeUtils.loadUrlImage(holder.imageTop, illustration.getImage(), -1, -1);
					applyImageSize(holder.imageTop, item);
				}
				else if ("middle".equalsIgnoreCase(item.getPosition()))
				{
					holder.imageCenter.setAspectRatio((float) ((double) illustration.getImageWidth() / illustration.getImageHeight()));
					DraweeUtils.loadUrlImage(holder.imageCenter, illustration.getImage(), -1, -1);
					applyImageSize(holder.imageCenter, item);
				}
				else if ("bottom".equalsIgnoreCase(item.getPosition()))
				{
					holder.imageBottom.setAspectRatio((float) ((double) illustration.getImageWidth() / illustration.getImageHeight()));
					DraweeUtils.loadUrlImage(holder.imageBottom, illustration.getImage(), -1, -1);
					applyImageSize(holder.imageBottom, item);
				}
			}

			// Set colors
			try
			{
				int backgroundColor = Color.parseColor(item.getBackgroundColor());
				holder.root.setBackgroundColor(backgroundColor);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				int textColor = Color.parseColor(item.getTextColor());
				holder.title.setTextColor(textColor);
				holder.text.setTextColor(textColor);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			container.addView(holders[position].root);
			return holders[position];

		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == ((GuideViewHolder)object).root;
		}
	}
}
