/*
 * Shows one app view's agenda as a paged, pull-to-refresh list, with ad groups mixed in, next to a
 * coupon area that becomes a second pager tab when coupons exist. onCreateView loads the app view
 * whose id is in the arguments and picks a grid or list layout from its subview style. It then
 * binds the views, fills the list from the local database and requests page 0 through ContentApi.
 * Each onResult updates the paging state, the pager tabs and the coupons, and then reads the list
 * from the database again instead of from the result value. Scrolling to the end asks for the next
 * page, and the loading flag keeps a second request from starting while one is running.
 */
package com.evlalin.steden.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.api.ContentApi;
import com.evlalin.steden.api.ValueState;
import com.evlalin.steden.api.ViewDataUtils;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.result.AgendaViewResult;
import com.evlalin.steden.data.AdGroup;
import com.evlalin.steden.data.AgendaItem;
import com.evlalin.steden.data.AgendaItemDao;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.Coupon;
import com.evlalin.steden.data.CouponDao;
import com.evlalin.steden.ui.adapter.AdGroupViewHolder;
import com.evlalin.steden.ui.adapter.AgendaAdapter;
import com.evlalin.steden.ui.adapter.AgendaEventAdapter;
import com.evlalin.steden.ui.adapter.AgendaImageAdapter;
import com.evlalin.steden.ui.adapter.CouponAdapter;
import com.evlalin.steden.ui.widget.PullToRefreshView;
import com.evlalin.steden.ui.widget.SlidingTabLayout;
import com.evlalin.steden.ui.widget.VerticalCouponListView;
import com.evlalin.steden.util.AdGroupHelper;
import com.evlalin.steden.util.Analytics;
import com.evlalin.steden.util.DatabaseHelper;
import com.evlalin.steden.util.ListFilter;
import com.evlalin.steden.util.StringUtils;
import com.evlalin.steden.util.ViewNavigator;
import com.evlalin.steden.util.ViewType;
import com.evlalin.steden.util.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AgendaViewFragment extends BaseFragment implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
        ContentApi.Callback<Result>, AdGroupViewHolder.ViewClickListener,
        ViewPager.OnPageChangeListener {

    /**
     * Argument key under which newInstance stores the app view id that onCreateView reads back.
     */
    private static final String EXTRA_VIEW_ID = "appViewId";

    @Bind(R.id.listHolder)
    protected RelativeLayout listHolder;
    @Bind(R.id.listView)
    protected PullToRefreshAdapterViewBase dataListView;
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
     * Stays null until the first reloadItems call creates it, which is why onScroll checks it for
     * null.
     */
    private AgendaAdapter adapter;
    /**
     * Starts as true so that the reloadItems call in onCreateView, which runs before any fetch,
     * cannot show the empty-list info overlay.
     */
    private boolean loading = true;
    private MainPagerAdapter pagerAdapter;
    private CouponAdapter couponAdapter;

    /**
     * Zero-based page index. It is advanced by onScroll and overwritten by the page number a
     * successful result reports.
     */
    private int page = 0;
    /**
     * Set only from successful results; while it is true, onScroll asks for no further pages.
     */
    private boolean lastPage = false;

    /**
     * Keeping the id in the arguments Bundle lets Android rebuild the fragment with the same app
     * view after recreation.
     */
    public static AgendaViewFragment newInstance(long appViewId) {

        AgendaViewFragment fragment = new AgendaViewFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_VIEW_ID, appViewId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Requests the current page, with this fragment as the callback, and marks a request as
     * running until onResult clears the flag.
     */
    private void loadAgendaPage() {
        ContentApi.fetchPage(this, getAppView(), page, CityApp.getConfig());
        loading = true;
    }

    /**
     * Rebuilds the list from the database on every call: items for this view by start date, minus
     * those already ended, plus ad groups, then handed to the adapter.
     */
    public void reloadItems() {

        // greenDAO answers no rows with a list that takes no additions; ad groups are added below
        List agendaItems = new ArrayList<Object>(CityApp.getDaoSession().getAgendaItemDao().queryBuilder()
                .where(AgendaItemDao.Properties.ViewIdentifier.eq(getAppView().getIdentifier()))
                .orderAsc(AgendaItemDao.Properties.StartDate)
                .list());

        // An item is dropped only when its end date lies strictly before this cutoff, so one
        // ending exactly at the cutoff stays, and items without an end date always stay.
        final Date zeroTimeDate = DatabaseHelper.getZeroTimeDate(new Date());

        ListFilter.filter(agendaItems, new ListFilter.Filter<Object>() {
            @Override
            public boolean remove(Object item) {
                if (item instanceof AgendaItem) {
                    AgendaItem agendaItem = (AgendaItem) item;
                    if (agendaItem.getEndDate() != null && agendaItem.getEndDate().getTime() < zeroTimeDate.getTime())
                        return true;
                }
                return false;
            }
        });

        // The list is raw so it can hold AgendaItem and AdGroup entries side by side; onItemClick
        // ignores the AdGroup ones.
        AdGroupHelper.addGroupsByParent(agendaItems, getAppView().getIdentifier());

        // The adapter is created once, on the first call. Subview styles other than EVENTS and
        // IMAGE, such as SHOPPING, get the plain agenda adapter.
        if (adapter == null) {

            ViewType.SubviewType subviewType = getSubviewStyle();
            if (subviewType == ViewType.SubviewType.EVENTS) {
                adapter = new AgendaEventAdapter(getContext(), getAppView(), agendaItems, this);
            } else if (subviewType == ViewType.SubviewType.IMAGE) {
                adapter = new AgendaImageAdapter(getContext(), getAppView(), agendaItems, this);
            } else {
                adapter = new AgendaAdapter(getContext(), getAppView(), agendaItems, this);
            }

            dataListView.setAdapter(adapter);
        }

        // Runs on the first call as well, so the adapter always holds the newest filtered list.
        adapter.setItems(agendaItems);
        adapter.notifyDataSetChanged();

        //set info
        infotextOverlay.setBackgroundColor((Color.parseColor(getAppView().getTintColor())));
        infoText.setTextColor(Color.parseColor(getAppView().getTitleColor()));
        infoText.setText(getAppView().getInfoText());
        infotextOverlay.setVisibility(View.GONE);
        // The overlay is hidden first and shown again only when the list is empty, no request is
        // running and the view has info text.
        if ((agendaItems == null || (agendaItems.isEmpty() && !loading)) && StringUtils.isNotEmpty(getAppView().getInfoText())) {
            infotextOverlay.setVisibility(View.VISIBLE);
            playVideo(getAppView().getInfoYoutubeId());
        }
    }

    @Override
    public void onResult(ValueState<Result> result, long requestId) {

        // A result can come in after the fragment has lost its activity, so it returns before
        // touching any view.
        if (getActivity() == null)
            return;

        // Paging state is taken only from successful results. Any other result hides the footer and
        // leaves page and lastPage unchanged.
        if (result.isSuccess()) {

            // The cast relies on fetchPage delivering an AgendaViewResult as its success value.
            AgendaViewResult agendaResult = (AgendaViewResult) result.getValue();
            lastPage = agendaResult.isLastPage();
            // The page the server reports replaces the local counter, so the next onScroll counts
            // on from it.
            page = agendaResult.getPage();

            adapter.setShowFooter(!agendaResult.isLastPage());

        } else {
            adapter.setShowFooter(false);
        }
        // The refresh indicator is ended on success and on failure alike.
        dataListView.onRefreshComplete();
        loading = false;

        // reloadItems comes last, after loading has been cleared, so the overlay check sees that
        // no request is running.
        updatePager();
        updateCouponList();
        reloadItems();
    }

    @Override
    public void onViewClick(AppView appView) {
        ViewNavigator.openAppView(appView, getManagerCallbacks(), false);
    }

    /**
     * Pager whose pages are views already inside the pager's layout; nothing is inflated here, and
     * the count is 1 or 2.
     */
    class MainPagerAdapter extends PagerAdapter {

        private int pageCount = 1;

        public void updatePageCount() {
            // Two pages when the coupon holder lists any coupons or the coupon list adapter has
            // rows; couponAdapter exists only after a SHOPPING-style updateCouponList.
            if (couponHolder.getCouponList().size() > 0 || (couponAdapter != null && couponAdapter.getCount() > 0)) {
                pageCount = 2;
            } else {
                pageCount = 1;
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 1 gets the actions string; any other position tries the view's name, then its
            // subtitle, and finally the all_shops string.
            switch (position) {
                case 1:
                    return getString(R.string.actions);
                default:
                    if (getAppView() != null) {
                        if (StringUtils.isNotEmpty(getAppView().getName())) {
                            return getAppView().getName();
                        }
                        if (StringUtils.isNotEmpty(getAppView().getSubtitle())) {
                            return getAppView().getSubtitle();
                        }
                    }
                    return getString(R.string.all_shops);
            }
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            // Hands back the existing child at that index, so the identity check in
            // isViewFromObject matches it.
            return pager.getChildAt(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Creates the adapter once, recounts pages on each call and attaches the tabs again so they
     * match the new count; with one page or none the tabs are hidden.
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

    public void updateCouponList() {
        // Only one of the two coupon views is visible: SHOPPING shows a list filled from the
        // database, and every other style lets couponHolder load the view's coupons itself.
        if(getSubviewStyle() == ViewType.SubviewType.SHOPPING) {
            List<Coupon> couponList = CityApp.getDaoSession().getCouponDao().queryBuilder()
                    .where(CouponDao.Properties.ViewIdentifier.eq(getAppView().getIdentifier()))
                    .list();

            // A new adapter replaces the old one on every call.
            couponAdapter = new CouponAdapter(getContext(), -1, -1, couponList, getAppView());

            couponListView.setAdapter(couponAdapter);
            // Coupon clicks go to the same onItemClick as agenda clicks, which tells the two apart
            // by the AdapterView it receives.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // If the id is missing the default is -1, and the load uses that value.
        long appViewId = getArguments().getLong(EXTRA_VIEW_ID, -1);
        setAppView(CityApp.getDaoSession().getAppViewDao().load(appViewId));

        View view;

        // EVENTS uses the grid layout, which has no header row; onItemClick depends on that
        // difference.
        if (getSubviewStyle() == ViewType.SubviewType.EVENTS) {
            view = inflater.inflate(R.layout.fragment_venues_grid, container,
                    false);
        } else {
            view = inflater.inflate(R.layout.fragment_venues_list, container,
                    false);
        }

        ButterKnife.bind(this, view);

        reloadItems();
        dataListView.setOnScrollListener(this);
        dataListView.setOnRefreshListener(this);
        dataListView.setOnItemClickListener(this);
        pullToRefreshView.setListView(dataListView);
        pullToRefreshView.setPaintColor(Color.parseColor(getAppView().getTintColor()));
        // Puts the list into its refreshing state so the first load shows an indicator.
        dataListView.setRefreshing();

        updateCouponList();

        updatePager();

        tabLayout.setCustomTabColorizer(ViewUtils.createTabColorizer(getAppView()));
        tabLayout.setBackgroundColor(Color.parseColor(getAppView().getTintColor()));

        tabLayout.setDistributeEvenly(true);
        tabLayout.setCustomTabView(R.layout.tab_item, 0);
        tabLayout.setViewPager(pager);
        tabLayout.setOnPageChangeListener(this);

        // When both URLs are set, a file download also runs, and when it finishes the list is read
        // from the database again, but only if the fragment still has an activity.
        if (StringUtils.isNotEmpty(getAppView().getSourceUrl()) && StringUtils.isNotEmpty(getAppView().getParseUrl())) {
            ContentApi.downloadFile(new ContentApi.Callback<Void>() {
                @Override
                public void onResult(ValueState<Void> result, long requestId) {
                    if (getActivity() != null)
                        reloadItems();
                }
            }, getAppView(), getAppView().getSourceUrl(), getAppView().getParseUrl(), 0, CityApp.getConfig(), null);
        }

        // First page request, with page still 0.
        loadAgendaPage();

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {

        if (couponListView.equals(adapterView)) {
            // Opens the venue looked up by the clicked coupon's item id.
            ViewNavigator.openVenue(ViewDataUtils.findVenue(couponAdapter.getCoupon(position).getItemId()),
                    getManagerCallbacks(), false);
        } else {
            //it could be that there is an header view inside...
            int pos = position - (dataListView instanceof PullToRefreshGridView ? 0 : 1);

            Object agendaItem = adapter.getItem(pos);
            // Ad group rows and null items do not open anything.
            if (!(agendaItem instanceof AdGroup) && null != agendaItem) {
                ViewNavigator.openAgendaItem((AgendaItem) agendaItem, getAppView(), getManagerCallbacks(), false);
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Paging starts over at page 0; lastPage changes only when the new result comes in.
        page = 0;
        loadAgendaPage();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // True once the last visible row reaches the end: first 10 plus 5 visible against 15 in
        // total gives 15 >= 15.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

        // No fetch while on the last page, while refreshing, while a request is running, or while
        // the adapter is missing or empty.
        if (!lastPage && !dataListView.isRefreshing() && !loading && adapter != null
                && adapter.getItems() != null && !adapter.getItems().isEmpty() && loadMore) {
            // The counter moves ahead before the request, and onResult may then replace it with
            // the server's page number.
            page++;
            loadAgendaPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen is tracked under its display title each time the fragment starts.
        Analytics.trackScreen(getContext(), getDisplayTitle());
    }
}
