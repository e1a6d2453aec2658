/*
 * Shows a paged list of P2000 items mixed with ad groups, refreshed from the content API. The list
 * always comes from the local database: loadItems reads the newest items by date, up to (page + 1)
 * pages' worth, and merges in the ad groups of this view. onCreateView deletes this view's stored
 * items, shows the local list, starts the refresh indicator and requests the first page. Each
 * onResult takes the page number and last-page flag from the server and reloads from the database.
 * Pull-to-refresh restarts at page 0, and scrolling to the end requests the next page while page,
 * loading and lastPage allow it.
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
import com.evlalin.steden.api.ViewDataUtils;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.result.P2000ViewResult;
import com.evlalin.steden.data.AdGroup;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.P2000Item;
import com.evlalin.steden.data.P2000ItemDao;
import com.evlalin.steden.ui.adapter.AdGroupViewHolder;
import com.evlalin.steden.ui.adapter.P2000Adapter;
import com.evlalin.steden.ui.widget.PullToRefreshView;
import com.evlalin.steden.util.AdGroupHelper;
import com.evlalin.steden.util.Analytics;
import com.evlalin.steden.util.DatabaseHelper;
import com.evlalin.steden.util.ViewNavigator;

import java.util.ArrayList;

/**
 * Serves as the list's scroll, click and refresh listener, the API callback and the ad-group click
 * target.
 */
public class P2000ListFragment extends BaseFragment
        implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, ContentApi.Callback<Result>, AdGroupViewHolder.ViewClickListener {

    private PullToRefreshListView listView;
    private P2000Adapter adapter;
    private PullToRefreshView pullToRefreshView;
    /**
     * True while a request is outstanding; it stops onScroll from asking for another page.
     */
    private boolean loading;

    /**
     * Zero-based page number. It is set locally for a request and overwritten by the page the
     * server reports.
     */
    private int page;
    private boolean lastPage;

    public static P2000ListFragment newInstance(Long appViewId) {
        P2000ListFragment fragment = new P2000ListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("appViewId", appViewId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The query limit grows with the page: with N items per page, page 2 reads the newest 3N
     * items. The query is not filtered by view.
     */
    private void loadItems() {
        P2000ItemDao itemDao = DatabaseHelper.getDaoSession(CityApp.getInstance()).getP2000ItemDao();
        // A raw list, because ad groups are added to the same list as the items.
        ArrayList p2000ItemsAndGroups = new ArrayList<>(itemDao.queryBuilder()
                .limit((page + 1) * DatabaseHelper.ITEMS_PER_PAGE)
                .orderDesc(P2000ItemDao.Properties.Date)
                .list());

        // Ad groups belonging to this view are merged into the list in place.
        AdGroupHelper.addGroupsByParent(p2000ItemsAndGroups, getAppView().getIdentifier());

        // The first call creates and sets the adapter. Later calls only swap its items, so
        // onResult relies on onCreateView having run loadItems first.
        if (adapter == null) {
            adapter = new P2000Adapter(getContext(), R.layout.list_item_p2000, R.id.txtTitle, p2000ItemsAndGroups,
                    getAppView().getTitleColor(), getAppView().getTintColor(), this);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(p2000ItemsAndGroups);
            adapter.notifyDataSetChanged();
        }
    }

    private void requestPage() {
        // Loading is set before the fetch, so scrolling cannot start a second request meanwhile.
        loading = true;
        ContentApi.fetchPage(this, getAppView(), page, CityApp.getConfig());
    }

    private void resetToFirstPage() {
        page = 0;
        requestPage();
    }

    /**
     * Nothing runs once the fragment has left its activity. The result value is cast to
     * P2000ViewResult, so a result of another type throws ClassCastException.
     */
    @Override
    public void onResult(ValueState<Result> state, long requestId) {
        if (getActivity() != null) {
            P2000ViewResult p2000ViewResult = (P2000ViewResult) state.getValue();
            lastPage = p2000ViewResult.isLastPage();
            page = p2000ViewResult.getPage();

            // The footer shows while more pages remain.
            adapter.setShowFooter(!lastPage);
            listView.onRefreshComplete();

            loading = false;
            loadItems();
        }
    }

    @Override
    public void onViewClick(AppView view) {
        ViewNavigator.openAppView(view, getManagerCallbacks(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreate(bundle);
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pullToRefreshView);
        long appViewId = getArguments().getLong("appViewId", -1L);
        setAppView(CityApp.getDaoSession().getAppViewDao().load(Long.valueOf(appViewId)));

        // This view's stored items are removed before the first load, so older data is not shown
        // before the server answers.
        ViewDataUtils.deleteP2000Items(getAppView().getIdentifier());
        loadItems();

        // Reset here; requestPage sets it again just below.
        loading = false;
        listView.setOnRefreshListener(this);
        pullToRefreshView.setListView(listView);
        pullToRefreshView.setPaintColorResource(getAppView().getTintColor());

        listView.setRefreshing();
        requestPage();
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Adapter positions are one lower than list positions here. Ad groups are skipped, since
        // their own clicks come through onViewClick.
        Object item = adapter.getItem(position - 1);

        if (!(item instanceof AdGroup)) {
            if (item instanceof P2000Item) {
                getManagerCallbacks().showFragment(P2000DetailFragment.newInstance(((P2000Item) item).getId()), false);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        resetToFirstPage();
    }

    /**
     * Requests the next page when the last row is visible and no refresh or request is running,
     * more pages exist and the list is not empty. With the first visible row at 10, 5 rows visible
     * and 15 in total, 10 + 5 >= 15, so the page goes up by one.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!lastPage && !listView.isRefreshing() && !loading && !(adapter.getItems() == null || adapter.getItems().isEmpty())
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            page++;
            requestPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.trackScreen(getContext(), getDisplayTitle());
    }

}
