/*
 * Lists the vacancies stored for an app view, with ad groups added in, and pages more in from the
 * content API as the user scrolls or pulls to refresh. After every successful result, loadItems
 * rebuilds the whole list from the database instead of appending the page. page, lastPageReached
 * and loading gate the requests. requestPage sets loading, and loadItems or a failed result clears
 * it. onScroll asks for the next page only when nothing is loading or refreshing, the last page is
 * not reached, and the end of the list is visible. Pull to refresh restarts from page 0.
 */
package com.evlalin.steden.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cityinformation.grancanaria.android.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.api.ContentApi;
import com.evlalin.steden.api.ValueState;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.result.VacatureViewResult;
import com.evlalin.steden.data.AdGroup;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.Vacature;
import com.evlalin.steden.data.VacatureDao;
import com.evlalin.steden.ui.adapter.AdGroupViewHolder;
import com.evlalin.steden.ui.adapter.VacatureAdapter;
import com.evlalin.steden.ui.widget.PullToRefreshView;
import com.evlalin.steden.util.AdGroupHelper;
import com.evlalin.steden.util.Analytics;
import com.evlalin.steden.util.DatabaseHelper;
import com.evlalin.steden.util.ViewNavigator;
import com.evlalin.steden.util.ViewType;

import java.util.ArrayList;

public class VacatureListFragment extends BaseFragment<Vacature> implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, ContentApi.Callback<Result>, AdGroupViewHolder.ViewClickListener {

	private PullToRefreshListView listView;
	private VacatureAdapter adapter;
	private PullToRefreshView pullToRefreshView;

	/**
	 * Index of the last page asked for, or after a result, the page the server reported.
	 */
	private int page;
	private boolean lastPageReached;
	private boolean loading;

	public static VacatureListFragment newInstance(Long viewId) {
		VacatureListFragment f = new VacatureListFragment();

		Bundle args = new Bundle();

		args.putLong("viewId", viewId);

		f.setArguments(args);

		return f;
	}

	/**
	 * Refreshes the app view and queries its vacancies by view identifier: sort descending, then
	 * publish start descending, then id ascending. AdGroupHelper adds the ad groups into the same
	 * list. The first call creates the adapter and later calls swap its items.
	 */
	private void loadItems() {

		getAppView().refresh();

        VacatureDao vacatureDao = DatabaseHelper.getDaoSession(CityApp.getAppContext()).getVacatureDao();

        ArrayList newItems = new ArrayList<Vacature>(
                vacatureDao.queryBuilder()
                        .where(VacatureDao.Properties.ViewIdentifier.eq(getAppView().getIdentifier()))
                        .orderDesc(VacatureDao.Properties.Sort)
                        .orderDesc(VacatureDao.Properties.PublishStartDate)
						.orderAsc(VacatureDao.Properties.Id)
                        .list()
        );

		AdGroupHelper.addGroupsByParent(
				newItems,
				getAppView().getIdentifier());

        if (adapter == null) {
            adapter = new VacatureAdapter(
					getContext(),
					R.layout.list_item_vaca,
					R.id.txtTitle, newItems, this);

            listView.setAdapter(adapter);
        } else {
            adapter.setItems(newItems);
            adapter.notifyDataSetChanged();
        }
		loading = false;
	}

	private void requestPage() {
		loading = true;

		// The answer arrives in onResult with this fragment as callback.
		ContentApi.fetchPage(this, getAppView(), page, CityApp.getConfig());
	}

	private void resetAndFetch() {
		page = 0;
		requestPage();
	}

	@Override
	public void onResult(ValueState<Result> valueState, long requestId) {
		// Only a VacatureViewResult counts as success; any other value, including none, goes to
		// the failure branch.
		if (valueState.getValue() instanceof VacatureViewResult) {
			VacatureViewResult result = (VacatureViewResult) valueState.getValue();
			if (result.getPage() != null) {
				page = result.getPage();
				lastPageReached = result.isLastPage();
				// The footer stays visible while more pages remain.
				adapter.setShowFooter(!lastPageReached);
				loadItems();
				listView.onRefreshComplete();
			} else {
				// A result without a page number is treated as complete, so the footer is hidden
				// and no further page is asked for.
				lastPageReached = true;
				adapter.setShowFooter(false);
				loadItems();
				listView.onRefreshComplete();
			}

		} else {
			// A failed request or another result ends the load; the page that failed is asked for
			// again on the next scroll.
			page = Math.max(0, page - 1);
			loading = false;
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onViewClick(AppView view) {
		ViewNavigator.openAppView(view, getManagerCallbacks(), false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		loading = false;
		// A new list view gets a new adapter in loadItems.
		adapter = null;
		pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pullToRefreshView);
		long viewId = getArguments().getLong("viewId", -1);
		setAppView(CityApp.getDaoSession().getAppViewDao().load(viewId));
		// Shows the stored items before the network answers; the first page is requested
		// afterwards with the refresh spinner on.
		loadItems();
		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(this);
		pullToRefreshView.setListView(listView);
		pullToRefreshView.setPaintColorResource(getAppView().getTintColor());
		requestPage();
		listView.setRefreshing();
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The list position is taken as one ahead of the adapter index, so adapter item 0 sits at
        // position 1.
        Object o = adapter.getItem(position - 1);
        if (o instanceof AdGroup) {
            // ad groups have no detail view
        } else if (o instanceof Vacature) {
            Vacature v = (Vacature) o;
			// The web subview style opens the vacancy's URL in a web view; every other style opens
			// the detail fragment.
			if(getSubviewStyle() == ViewType.SubviewType.WEB){
				WebViewFragment webViewFragment = WebViewFragment.newInstanceWithItem(
						v.getUrl(),
						v.getId(),
						getAppView().getId(),
						null,
						null, "vacature");
				getManagerCallbacks().showFragment(webViewFragment, false);
			} else {
				final VacatureDetailFragment f;

				f = VacatureDetailFragment.newInstance(v.getId(),
													   getAppView().getId());
				getManagerCallbacks().showFragment(f, false);

			}
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True once the last visible row reaches the total, e.g. first 5 plus 10 visible against
		// 15 items.
		boolean loadMore =
				firstVisibleItem + visibleItemCount >= totalItemCount;
		// The empty check stops scroll events fired before any items exist from asking for page 1.
		if (!lastPageReached && !listView.isRefreshing() && !loading && adapter.getItems() != null && !adapter.getItems().isEmpty() && loadMore) {
			page++;
			requestPage();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
		resetAndFetch();
	}

	@Override
	public void onStart() {
		super.onStart();
		Analytics.trackScreen(getContext(),
														   getDisplayTitle());
	}

}
