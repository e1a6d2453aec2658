/*
 * Lists news items for one app view in a pull-to-refresh list, with its match on top and ad groups
 * added by AdGroupHelper, plus a pager whose second page appears only when coupons exist.
 * onCreateView binds the layout and loads the app view from the id given to newInstance. It then
 * draws what the database holds and starts downloads whose callbacks redraw through reloadItems,
 * plus a page request answered in onResult. fetchPage sets loading and pageRequestId together, and
 * only the reply with that id clears loading, so one page request runs at a time. Reaching the
 * list's end requests the next page, and pulling requests the first.
 */
package com.evlalin.steden.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.api.ContentApi;
import com.evlalin.steden.api.ValueState;
import com.evlalin.steden.api.ViewDataUtils;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.result.NieuwsViewResult;
import com.evlalin.steden.data.AdGroup;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.AppViewDao;
import com.evlalin.steden.data.Coupon;
import com.evlalin.steden.data.CouponDao;
import com.evlalin.steden.data.Match;
import com.evlalin.steden.data.NewsItem;
import com.evlalin.steden.data.NewsItemDao;
import com.evlalin.steden.ui.adapter.AdGroupViewHolder;
import com.evlalin.steden.ui.adapter.CouponAdapter;
import com.evlalin.steden.ui.adapter.NewsAdapter;
import com.evlalin.steden.ui.widget.PullToRefreshView;
import com.evlalin.steden.ui.widget.SlidingTabLayout;
import com.evlalin.steden.ui.widget.VerticalCouponListView;
import com.evlalin.steden.util.AdGroupHelper;
import com.evlalin.steden.util.Analytics;
import com.evlalin.steden.util.StringUtils;
import com.evlalin.steden.util.ViewNavigator;
import com.evlalin.steden.util.ViewType;
import com.evlalin.steden.util.ViewUtils;

import java.util.LinkedList;
import java.util.List;

public class NewsViewFragment extends BaseFragment implements ViewPager.OnPageChangeListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, ContentApi.Callback<Result>,
        AdGroupViewHolder.ViewClickListener {
    @Bind(R.id.listView)
    protected PullToRefreshListView dataListView;
    @Bind(R.id.pullToRefreshView)
    protected PullToRefreshView pullToRefreshView;
    @Bind(R.id.sliding_tabs)
    protected SlidingTabLayout tabLayout;
    @Bind(R.id.pager)
    protected ViewPager pager;
    @Bind(R.id.coupon_holder)
    protected VerticalCouponListView couponHolder;
    @Bind(R.id.coupon_list)
    protected ListView couponListView;
    /**
     * Rebuilt on every updateCoupons call in shopping style, and read by the pager for its page
     * count and by coupon clicks; it stays null in other styles.
     */
    private CouponAdapter couponAdapter;
    private MainPagerAdapter pagerAdapter;
    private NewsAdapter adapter;

    /**
     * True from fetchPage until the reply matching pageRequestId arrives; it blocks new page
     * requests and the empty-list overlay.
     */
    private boolean loading = false;
    /**
     * The id of the last page request; replies for the match child views carry other ids.
     */
    private long pageRequestId = -1;
    /**
     * Zero-based page to request; onResult overwrites it with the page the server reports.
     */
    private int page = 0;
    /**
     * Set from each paged reply; once true, scrolling no longer requests more pages.
     */
    private boolean lastPage = false;

    /**
     * The id is stored in the arguments and read back in onCreateView, defaulting to -1.
     */
    public static NewsViewFragment newInstance(long appViewId) {
        NewsViewFragment fragment = new NewsViewFragment();
        Bundle args = new Bundle();
        args.putLong("appViewId", appViewId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts a file download for each active child view of this app view, in their default order,
     * that has both a source and a parse URL. Each finished download redraws the list through
     * reloadItems unless the fragment has left its activity. Nothing happens while no app view is
     * set.
     */
    private void loadChildViewSources() {
        if (getAppView() != null) {
            List<AppView> children = CityApp.getDaoSession().getAppViewDao().queryBuilder()
                    .where(AppViewDao.Properties.IsChildViewOf.eq(getAppView().getIdentifier()))
                    .where(AppViewDao.Properties.ViewIsActive.eq(true))
                    .orderAsc(AppViewDao.Properties.DefaultOrder).list();
            for (final AppView child : children) {
                if (StringUtils.hasText(child.getSourceUrl()) && StringUtils.hasText(child.getParseUrl())) {
                    ContentApi.downloadFile(new ContentApi.Callback<Void>() {
                        @Override
                        public void onResult(ValueState<Void> state, long requestId) {
                            if (getActivity() != null) {
                                reloadItems();
                            }
                        }
                    }, child, child.getSourceUrl(), child.getParseUrl(), 0, CityApp.getConfig(), null);
                }
            }
        }
    }

    private void loadNewsItemSources() {
        int i = 0;
        // Items come newest first, so the cap below covers the most recent ones; each download is
        // tied to its item's id.
        for (final NewsItem item : queryNewsItems()) {
            if (StringUtils.hasText(item.getUrl()) && StringUtils.hasText(item.getParseUrl())) {
                ContentApi.downloadFile(new ContentApi.Callback<Void>() {
                    @Override
                    public void onResult(ValueState<Void> state, long requestId) {
                        if (getActivity() != null) {
                            reloadItems();
                        }
                    }
                }, getAppView(), item.getUrl(), item.getParseUrl(), 0, CityApp.getConfig(), item.getId());
            }
            // only the first few items are downloaded here
            i++;
            // i counts items looked at, not downloads started: after the eleventh item i is 11 and
            // the loop stops.
            if (i > 10) {
                break;
            }
        }
    }

    /**
     * Newest date first, with the higher id first among items that share a date.
     */
    private List<NewsItem> queryNewsItems() {
        return CityApp.getDaoSession().getNewsItemDao().queryBuilder()
                .where(NewsItemDao.Properties.ViewIdentifier.eq(getAppView().getIdentifier()))
                .orderDesc(NewsItemDao.Properties.Date)
                .orderDesc(NewsItemDao.Properties.Id).list();
    }

    /**
     * Does nothing while a page request is pending. Otherwise it requests the current page and
     * keeps its id, so onResult can tell that reply from match replies. It also restarts the child
     * and item downloads alongside it.
     */
    private void fetchPage() {
        if (!loading) {
            pageRequestId = ContentApi.fetchPage(this, getAppView(), page, CityApp.getConfig());
            loadChildViewSources();
            loadNewsItemSources();
            loading = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must come first, since every step below reads the bound fields, and the app view
        // must be set before reloadItems, which queries by its identifier.
        View rootView = inflater.inflate(R.layout.fragment_venues_list, container, false);
        ButterKnife.bind(this, rootView);
        long appViewId = getArguments().getLong("appViewId", -1);
        setAppView(CityApp.getDaoSession().getAppViewDao().load(appViewId));
        reloadItems();
        dataListView.setOnScrollListener(this);
        dataListView.setOnRefreshListener(this);
        dataListView.setOnItemClickListener(this);
        pullToRefreshView.setListView(dataListView);
        pullToRefreshView.setPaintColor(Color.parseColor(getAppView().getTintColor()));
        // Shows the refresh indicator at once; onResult ends it when the page reply arrives.
        dataListView.setRefreshing();

        // Coupons are set up before the pager, because the page count depends on the coupon holder
        // and the coupon adapter.
        updateCoupons();

        updatePager();
        tabLayout.setCustomTabColorizer(ViewUtils.createTabColorizer(getAppView()));
        tabLayout.setBackgroundColor(Color.parseColor(getAppView().getTintColor()));
        tabLayout.setDistributeEvenly(true);
        tabLayout.setCustomTabView(R.layout.tab_item, 0);
        tabLayout.setViewPager(pager);
        tabLayout.setOnPageChangeListener(this);

        // The view's own source file is downloaded when it has both URLs. Once it arrives, the
        // list is redrawn and the item downloads start again against the refreshed items.
        if (StringUtils.hasText(getAppView().getSourceUrl()) && StringUtils.hasText(getAppView().getParseUrl())) {
            ContentApi.downloadFile(new ContentApi.Callback<Void>() {
                @Override
                public void onResult(ValueState<Void> state, long requestId) {
                    if (getActivity() != null) {
                        reloadItems();
                        loadNewsItemSources();
                    }
                }
            }, getAppView(), getAppView().getSourceUrl(), getAppView().getParseUrl(), 0, CityApp.getConfig(), null);
        }

        // Every child view of the WEDSTRIJD type, active or not, gets its first page fetched with
        // this fragment as callback. Those request ids are not kept, so their replies never end
        // the page load.
        List<AppView> children = CityApp.getDaoSession().getAppViewDao().queryBuilder()
                .where(AppViewDao.Properties.IsChildViewOf.eq(getAppView().getIdentifier())).list();
        for (AppView child : children) {
            if (ViewType.parseViewType(child.getViewType()) == ViewType.WEDSTRIJD) {
                ContentApi.fetchPage(this, child, 0, CityApp.getConfig());
            }
        }
        // Called last, so loading is still false for the reloadItems calls above.
        fetchPage();

        return rootView;
    }

    public void reloadItems() {
        // A fresh list is built on each call: stored news items, then the match inserted at index
        // 0 when there is one, then ad groups added for this view's identifier.
        List<Object> items = new LinkedList<>(queryNewsItems());
        Match match = getAppView().getMatch();
        if (match != null) {
            items.add(0, match);
        }
        AdGroupHelper.addGroupsByParent(items, getAppView().getIdentifier());

        // The adapter is created and attached once; later calls only swap its items and notify.
        if (adapter == null) {
            adapter = new NewsAdapter(getContext(), getAppView(), items, this);
            dataListView.setAdapter(adapter);
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        infotextOverlay.setBackgroundColor(Color.parseColor(getAppView().getTintColor()));
        infoText.setTextColor(Color.parseColor(getAppView().getTitleColor()));
        infoText.setText(getAppView().getInfoText());

        // The overlay is hidden first on every call, so a later non-empty list removes it. It
        // shows again only for an empty list with no page request pending and info text present,
        // and then the info video is played.
        infotextOverlay.setVisibility(View.GONE);
        if ((items == null || items.isEmpty() && !loading) && StringUtils.hasText(getAppView().getInfoText())) {
            infotextOverlay.setVisibility(View.VISIBLE);
            playVideo(getAppView().getInfoYoutubeId());
        }
    }

    /**
     * Handles replies for both the news page and any match child views. Only successful
     * NieuwsViewResult replies carry paging data.
     */
    @Override
    public void onResult(ValueState<Result> valueState, long requestId) {
        if (getActivity() != null) {
            if (valueState.isSuccess()) {
                if (valueState.getValue() instanceof NieuwsViewResult) {
                    NieuwsViewResult result = (NieuwsViewResult) valueState.getValue();
                    if (result.getPage() != null) {
                        // The server's page number replaces the local one, and the load-more
                        // footer shows only while more pages remain.
                        lastPage = result.isLastPage();
                        page = result.getPage();
                        adapter.setShowFooter(!result.isLastPage());

                        // On the first page every stored item with both URLs is downloaded,
                        // without the cap that loadNewsItemSources uses.
                        if (page == 0) {
                            List<NewsItem> items = CityApp.getDaoSession().getNewsItemDao().queryBuilder()
                                    .where(NewsItemDao.Properties.ViewIdentifier.eq(getAppView().getIdentifier()))
                                    .orderDesc(NewsItemDao.Properties.Date).list();
                            for (final NewsItem item : items) {
                                if (StringUtils.hasText(item.getParseUrl()) && StringUtils.hasText(item.getUrl())) {
                                    ContentApi.downloadFile(new ContentApi.Callback<Void>() {
                                        @Override
                                        public void onResult(ValueState<Void> state, long requestId) {
                                            if (getActivity() != null) {
                                                reloadItems();
                                            }
                                        }
                                    }, getAppView(), item.getUrl(), item.getParseUrl(), 0, CityApp.getConfig(), item.getId());
                                }
                            }
                        }
                    }
                }
            } else {
                // A reply that did not succeed hides the "load more" footer.
                adapter.setShowFooter(false);
            }
            // Cleared before the redraw, so reloadItems can judge the empty-list overlay with
            // loading false; a match child's reply leaves the page request pending.
            if (requestId == pageRequestId) {
                dataListView.onRefreshComplete();
                loading = false;
            }
            // Every reply that arrives while attached, whether it succeeded or not and whatever
            // its id, redraws the pager, the coupons and the list.
            updatePager();
            updateCoupons();
            reloadItems();
        }
    }

    @Override
    public void onViewClick(AppView view) {
        ViewNavigator.openAppView(view, getManagerCallbacks(), false);
    }

    /**
     * Creates and attaches the pager adapter on first use, then recounts pages. The tab strip is
     * hidden when there is only one page and shown for two.
     */
    public void updatePager() {
        if (pagerAdapter == null) {
            pagerAdapter = new MainPagerAdapter();
            pager.setAdapter(pagerAdapter);
        }
        pagerAdapter.updatePageCount();
        pagerAdapter.notifyDataSetChanged();
        tabLayout.setViewPager(pager);
        if (pagerAdapter.getCount() <= 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    public void updateCoupons() {
        // In shopping style the coupon list shows this view's coupons, and the holder is given the
        // child-view coupons but hidden. Otherwise the holder shows the view's own coupons and the
        // list is hidden.
        if (getSubviewStyle() == ViewType.SubviewType.SHOPPING) {
            List<Coupon> coupons = CityApp.getDaoSession().getCouponDao().queryBuilder()
                    .where(CouponDao.Properties.ViewIdentifier.eq(getAppView().getIdentifier())).list();
            couponAdapter = new CouponAdapter(getContext(), -1, -1, coupons, getAppView());
            couponListView.setAdapter(couponAdapter);
            couponListView.setOnItemClickListener(this);
            couponHolder.setViewWithChildCoupons(getAppView());
            couponListView.setVisibility(View.VISIBLE);
            couponHolder.setVisibility(View.GONE);
        } else {
            couponHolder.setViewCoupons(getAppView());
            couponListView.setVisibility(View.GONE);
            couponHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging needs more pages left, no refresh or request in progress, and a non-empty
        // adapter, which keeps an empty list from triggering loads.
        if (!lastPage && !dataListView.isRefreshing() && !loading && adapter != null && adapter.getItems() != null && !adapter.getItems().isEmpty()) {
            // The end is reached when the last visible row is the last row: with 8 rows visible
            // from row 12 of 20, 12 + 8 = 20 loads the next page.
            boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
            if (loadMore) {
                page++;
                fetchPage();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks from the coupon list open the venue of the clicked coupon's item.
        if (couponListView.equals(parent)) {
            ViewNavigator.openVenue(ViewDataUtils.findVenue(couponAdapter.getCoupon(position).getItemId()),
                    getManagerCallbacks(), false);
        } else {
            // the pull-to-refresh list counts its header as the first position
            Object item = adapter.getItem(position - 1);
            // Ad group rows are ignored here; a match row opens the first WEDSTRIJD child view of
            // this app view, if there is one.
            if (!(item instanceof AdGroup)) {
                if (item instanceof NewsItem) {
                    ViewNavigator.openNewsItem((NewsItem) item, getAppView(), getManagerCallbacks(), false);
                } else if (item instanceof Match) {
                    List<AppView> children = CityApp.getDaoSession().getAppViewDao().queryBuilder()
                            .where(AppViewDao.Properties.IsChildViewOf.eq(getAppView().getIdentifier())).list();
                    for (final AppView child : children) {
                        if (ViewType.parseViewType(child.getViewType()) == ViewType.WEDSTRIJD) {
                            ViewNavigator.openAppView(child, getManagerCallbacks(), false);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull always restarts at the first page.
        page = 0;
        fetchPage();
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.trackScreen(getContext(), getDisplayTitle());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Pages are views already inside the pager, returned by position from instantiateItem and
     * matched by identity; there are one or two of them.
     */
    class MainPagerAdapter extends android.support.v4.view.PagerAdapter {
        private int pageCount = 1;

        @Override
        public int getCount() {
            return pageCount;
        }

        public void updatePageCount() {
            // A second page exists when either the holder or the coupon adapter has at least one
            // coupon.
            if (couponHolder.getCouponList().size() > 0 || (couponAdapter != null && couponAdapter.getCount() > 0)) {
                pageCount = 2;
            } else {
                pageCount = 1;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 1 is titled with the actions string. Page 0 uses the view's name, then its
            // subtitle, then the all-shops string.
            if (position == 1) {
                return getString(R.string.actions);
            }

            if (getAppView() != null) {
                if (StringUtils.hasText(getAppView().getName())) {
                    return getAppView().getName();
                }

                if (StringUtils.hasText(getAppView().getSubtitle())) {
                    return getAppView().getSubtitle();
                }
            }
            return getString(R.string.all_shops);
        }

        @Override
        public Object instantiateItem(View view, int position) {
            return pager.getChildAt(position);
        }
    }
}
