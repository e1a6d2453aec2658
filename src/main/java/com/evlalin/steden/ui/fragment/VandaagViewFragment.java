/*
 * Shows one AppView, loaded by the id in the fragment arguments, as a list of today's items sorted
 * with matches first, alongside a coupon area and a tab strip of one or two pages. onCreateView
 * sets the app view, shows the stored items, wires the listeners and sends the request for page 0.
 * onResult clears the loading flag, then rebuilds the tabs, the coupons and the list in that
 * order. The loading flag keeps a second request from starting while one is pending. Clicks on a
 * row open the item in its owning view, and clicks on a coupon open the coupon's venue.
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
import com.evlalin.steden.data.AdGroup;
import com.evlalin.steden.data.AgendaItem;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.AppViewDao;
import com.evlalin.steden.data.Coupon;
import com.evlalin.steden.data.CouponDao;
import com.evlalin.steden.data.Match;
import com.evlalin.steden.data.NewsItem;
import com.evlalin.steden.data.Vacature;
import com.evlalin.steden.data.Venue;
import com.evlalin.steden.ui.adapter.AdGroupViewHolder;
import com.evlalin.steden.ui.adapter.CouponAdapter;
import com.evlalin.steden.ui.adapter.MasterAdapter;
import com.evlalin.steden.ui.widget.PullToRefreshView;
import com.evlalin.steden.ui.widget.SlidingTabLayout;
import com.evlalin.steden.ui.widget.VerticalCouponListView;
import com.evlalin.steden.util.AdGroupHelper;
import com.evlalin.steden.util.Analytics;
import com.evlalin.steden.util.ListFilter;
import com.evlalin.steden.util.StringUtils;
import com.evlalin.steden.util.ViewNavigator;
import com.evlalin.steden.util.ViewType;
import com.evlalin.steden.util.ViewUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class VandaagViewFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
        ContentApi.Callback<Result>, AdGroupViewHolder.ViewClickListener {

    /**
     * Created on the first showItems call and reused afterwards; onResult calls it without a null
     * check because onCreateView runs showItems before any request is sent.
     */
    private MasterAdapter masterAdapter;
    /**
     * Created on the first updateTabs call; later calls only recompute its page count.
     */
    private MainPagerAdapter pagerAdapter;
    /**
     * Replaced on every updateCoupons call in the SHOPPING style and left null otherwise, so
     * updatePageCount checks it for null.
     */
    private CouponAdapter couponAdapter;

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
     * Indicates whether the fragment is currently already busy with loading data
     */
    private boolean loading = false;
    /**
     * This variable is used to navigate through the pages fetched from the server
     */
    private int page = 0;
    /**
     * markers if the last request has finished
     */
    private boolean resultReceived = false;


    /**
     * Gets a new instance of VandaagViewFragment according the specified viewId.
     * @param viewId The id of the AppView for which we must launch the fragment
     * @return A new instance of VandaagViewFragment
     */
    public static VandaagViewFragment newInstance(long viewId){
        // The id is stored under "appViewId", the key onCreateView reads back to load the AppView.
        VandaagViewFragment fragment = new VandaagViewFragment();
        Bundle args = new Bundle();
        args.putLong("appViewId", viewId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gets the date of the given {@link Object}, despite which type it is of
     * @param item The item of which to get the date
     * @return The date of the given item or {@code null} if the item has no date.
     */
    private Date getItemDate(Object item) {
        // Picks the date field by runtime type. Any other type, such as an AdGroup, gives null,
        // and the sorter in showItems places such items after all dated ones.
        return ( item instanceof NewsItem ? ((NewsItem)item).getDate() :
                item instanceof AgendaItem ? ((AgendaItem)item).getStartDate() :
                item instanceof Vacature ? ((Vacature)item).getPublishStartDate() :
                item instanceof Match ? ((Match)item).getStartDate() :
                null);
    }

    /**
     * Requests the data for this view on the API
     */
    private void requestData() {
        // The flag is reset only in onResult, so refresh and scroll calls made while a request is
        // pending are dropped rather than queued.
        if(!loading) {
            ContentApi.fetchPage(this, getAppView(), page, CityApp.getConfig());
            loading = true;
        }
    }



    /**
     * Populates the ListView with today info
     */
    public void showItems() {

    	getAppView().resetTodaySubViewRelations();
        List<Object> items = ViewDataUtils.collectTodayItems(getAppView().getTodaySubViewRelations());

        // Non-match items are ordered newest first, and undated items go after dated ones.
        // Example: if A has a later date than B, d1.compareTo(d2) is positive, and negating it
        // gives a negative result, so A comes first.
        Collections.sort(items, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {

                // Matches always sort first; two Matches compare equal and keep their order.
                int c = -1;
                if(lhs instanceof Match)
                    c = rhs instanceof Match ? 0 : -1;
                else if(rhs instanceof Match)
                    c=1;
                else{
                    Date d1 = getItemDate(lhs);
                    Date d2 = getItemDate(rhs);
                    if (d1 != null && d2 != null) {
                        c = d1.compareTo(d2);
                        // Negating the comparison turns the natural ascending Date order into a
                        // descending one.
                        c = -c;
                    } else if (d1 != null)
                        c = -1;
                    else if (d2 != null)
                        c = 1;
                    else
                        c = 0;
                }
                return c;
            }
        });

        // Ad groups are inserted only after sorting. Passed through the comparator they would have
        // no date and would be pushed to the end.
        AdGroupHelper.addGroupsByParent(items, getAppView().getIdentifier());
        
        // A single adapter, with one sub-adapter per item kind, serves every later call, which
        // only swap in the new items list.
        if(masterAdapter == null) {
            masterAdapter = new MasterAdapter(getContext(), getAppView(), items,
                    new MasterAdapter.NewsItemAdapter(),
                    new MasterAdapter.AgendaItemAdapter(getAppView()),
                    new MasterAdapter.FirstMatchAdapter(),
                    new MasterAdapter.VacatureItemAdapter(),
                    new MasterAdapter.AdGroupAdapter(this));
            dataListView.setAdapter(masterAdapter);
        }

        masterAdapter.setItems(items);
        masterAdapter.notifyDataSetChanged();
        // Color.parseColor throws IllegalArgumentException if the tint or title colour string is
        // not a colour it can parse.
        infotextOverlay.setBackgroundColor(Color.parseColor(getAppView().getTintColor()));
        infoText.setTextColor(Color.parseColor(getAppView().getTitleColor()));
        infoText.setText(getAppView().getInfoText());
        // The overlay is hidden on every call and shown again only when three things hold: no
        // items, no pending request, and info text present. In that case the info video is also
        // played.
        infotextOverlay.setVisibility(View.GONE);


        if(items.isEmpty() && !loading) {
            if(StringUtils.hasText(getAppView().getInfoText())) {
                infotextOverlay.setVisibility(View.VISIBLE);
                playVideo(getAppView().getInfoYoutubeId());
            }
        }
    }

    @Override
    public void onResult(ValueState<Result> result, long requestId) {
        // A result that arrives while the fragment has no activity is dropped entirely, which
        // leaves loading set to true.
        if(getActivity() != null) {
            // Once this is true, the paging check in onScroll never passes again; nothing in this
            // class sets it back to false.
            resultReceived = true;
            // masterAdapter is never null here, because onCreateView calls showItems before
            // the first request is sent.
            masterAdapter.setFooterVisible(false);
            // Ends the refresh indicator that setRefreshing started in onCreateView, or that a
            // pull started.
            dataListView.onRefreshComplete();
            loading = false;

            // updateTabs runs before updateCoupons, so the page count it computes uses the coupon
            // state left by the previous updateCoupons call.
            updateTabs();
            updateCoupons();
            showItems();
        }

    }

    @Override
    public void onViewClick(AppView model) {
        // Called by the ad group rows, whose adapter receives this fragment as its click listener.
        ViewNavigator.openAppView(model, getManagerCallbacks(), false);
    }

    public void updateTabs() {
        if(pagerAdapter == null) {
            pagerAdapter = new MainPagerAdapter();
            pager.setAdapter(pagerAdapter);
        }
        pagerAdapter.updatePageCount();
        pagerAdapter.notifyDataSetChanged();
        // Rebinding the tab layout to the pager makes the tab strip match the page count just
        // computed.
        tabLayout.setViewPager(pager);
        // With a single page a tab strip has nothing to switch between, so it is hidden.
        if(pagerAdapter.getCount() <= 1)
            tabLayout.setVisibility(View.GONE);
        else
            tabLayout.setVisibility(View.VISIBLE);
    }

    public void updateCoupons() {
        // In the SHOPPING style, the coupons stored locally for this view are shown in
        // couponListView and the holder is hidden. In every other style the holder shows the
        // view's coupons and the list is hidden.
        if(getSubviewStyle() == ViewType.SubviewType.SHOPPING) {
            List<Coupon> shoppingCoupons = CityApp.getDaoSession().getCouponDao().queryBuilder().where(CouponDao.Properties.ViewIdentifier.eq(getAppView().getIdentifier())).list();
            // A new adapter is built on each call, so the click handler always reads positions
            // from the list currently shown.
            couponAdapter = new CouponAdapter(getContext(), -1, -1, shoppingCoupons, getAppView());
            couponListView.setAdapter(couponAdapter);
            // The same fragment listens to both lists; onItemClick tells the two apart by
            // comparing the source view with couponListView.
            couponListView.setOnItemClickListener(this);
            couponHolder.setViewWithChildCoupons(getAppView());
            couponListView.setVisibility(View.VISIBLE);
            couponHolder.setVisibility(View.GONE);
        }else {
            couponHolder.setViewCoupons(getAppView());
            couponListView.setVisibility(View.GONE);
            couponHolder.setVisibility(View.VISIBLE);
        }
    }

    // ActivityLifeCycle  //////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_venues_list, container, false);
        // Binding must come before any use of the @Bind fields below.
        ButterKnife.bind(this, rootView);
        // Retrieve id from arguments
        long appViewId = getArguments().getLong("appViewId", -1);
        // Because of the way newInstance works, this is ensured to be a valid identifier. 

        AppViewDao appViewDao = CityApp.getDaoSession().getAppViewDao();
        // The app view must be set first: showItems and everything below it read
        // getAppView().
        setAppView(appViewDao.load(appViewId));

        /*Must be called AFTER setAppView, else the view could be null*/
        showItems();
        
        // The fragment handles scroll paging, pull-to-refresh and row clicks for the main list.
        dataListView.setOnScrollListener(this);
        dataListView.setOnRefreshListener(this);
        dataListView.setOnItemClickListener(this);


        pullToRefreshView.setListView(dataListView);
        // Color.parseColor throws IllegalArgumentException if the tint colour string is not a
        // colour it can parse.
        pullToRefreshView.setPaintColor(Color.parseColor(getAppView().getTintColor()));
        
        // Now that we're done setting everything up call onRefresh to update the data
        dataListView.setRefreshing();

        // Coupons are set up before updateTabs, because updatePageCount reads both coupon sources
        // to decide between one and two pages.
        updateCoupons();

        updateTabs();

        // Tab styling is applied after updateTabs and the pager is bound again, so the custom tab
        // view and colours apply to the tabs that are rebuilt.
        tabLayout.setCustomTabColorizer(ViewUtils.createTabColorizer(getAppView()));
        tabLayout.setBackgroundColor(Color.parseColor(getAppView().getTintColor()));
        tabLayout.setDistributeEvenly(true);
        tabLayout.setCustomTabView(R.layout.tab_item, 0);
        tabLayout.setViewPager(pager);
        tabLayout.setOnPageChangeListener(this);

        // Requests page 0. If the refresh started above has already called onRefresh, the loading
        // guard turns this call into a no-op.
        requestData();

        return rootView;
    }


    // AdapterView.OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> l, View view, int position, long id) {
        // Coupon rows map directly to adapter positions. The coupon's item id is looked up as a
        // venue to open.
        if(couponListView.equals(l)) {
            Coupon coupon = couponAdapter.getCoupon(position);
            Venue venue = ViewDataUtils.findVenue(coupon.getItemId());
            ViewNavigator.openVenue(venue, getManagerCallbacks(), false);
        }
        else {
            // The position counts one leading row of the pull-to-refresh list, so position 1 maps
            // to adapter item 0.
            Object item = masterAdapter.getItem(position - 1);
            // Clicking an ad group row does nothing here; its own views report clicks through
            // onViewClick.
            if(!(item instanceof AdGroup)) {
                if(item instanceof NewsItem) {
                    AppView owner = ViewDataUtils.findViewByIdentifier(((NewsItem)item).getViewIdentifier());
                    ViewNavigator.openNewsItem((NewsItem)item, owner, getManagerCallbacks(), false);
                }
                else if(item instanceof AgendaItem) {
                    AppView owner = ViewDataUtils.findViewByIdentifier(((AgendaItem)item).getViewIdentifier());
                    ViewNavigator.openAgendaItem((AgendaItem)item, owner, getManagerCallbacks(), false);
                }
                else if(item instanceof Vacature) {
                    AppView owner = ViewDataUtils.findViewByIdentifier(((Vacature)item).getViewIdentifier());
                    ViewNavigator.openVacature((Vacature)item, owner, getManagerCallbacks(), false);
                }
                else if (item instanceof Match) {
                    AppView owner = ViewDataUtils.findViewByIdentifier(((Match)item).getViewIdentifier());
                    if (ViewType.NIEUWS.name().equalsIgnoreCase(owner.getViewType())) {
                        // Only open the owner view when one of its supported subviews is a WEDSTRIJD view
                        List<AppView> subviews = CityApp.getDaoSession().getAppViewDao().queryBuilder()
                                .where(AppViewDao.Properties.IsChildViewOf.eq(owner.getIdentifier()))
                                .orderAsc(AppViewDao.Properties.DefaultOrder)
                                .list();

                        // Unsupported subviews are removed before the search, so an unsupported
                        // WEDSTRIJD subview does not enable opening the owner.
                        ListFilter.filter(subviews, new ListFilter.Filter<AppView>() {
                            @Override
                            public boolean remove(AppView appView) {
                                return !ViewType.isSupportedView(appView);
                            }
                        });

                        // Only whether a WEDSTRIJD subview exists matters: the owner view is
                        // opened, not the subview found.
                        AppView standView = null;
                        for(AppView subview : subviews) {
                            if(ViewType.WEDSTRIJD.name().equalsIgnoreCase(subview.getViewType())) {
                                standView = subview;
                                break;
                            }
                        }

                        if(standView != null)
                            ViewNavigator.openAppView(owner, getManagerCallbacks(), false);
                    } else {
                        // Owners of any other view type are opened without checking their
                        // subviews.
                        ViewNavigator.openAppView(owner, getManagerCallbacks(), false);
                    }
                }
            }
        }
    }

    // ViewPager.OnPageChangeListener ///////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int pageNumber) {}


    //////////////////////////////////////////////////////////////////////////////////////////
    /////////////////// PullToRefreshBase.OnRefreshListener<ListView> ////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // page keeps its current value, so a pull requests the most recently requested page again
        // rather than page 0.
        requestData();
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////// AbsListView.OnScrollListener //////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        /* Load the next page when the end of the list is reached and no result, refresh or request is pending */
        if(!resultReceived && !dataListView.isRefreshing() && !loading && masterAdapter != null && masterAdapter.getItems() != null && !masterAdapter.getItems().isEmpty()) {
            // The end counts as reached when the visible rows run to the last one. Example: with
            // first 10, visible 5 and total 15, 10 + 5 >= 15, so the next page is requested.
            final boolean shouldRequestMoreData = (firstVisibleItem + visibleItemCount >= totalItemCount);
            if(shouldRequestMoreData) {
                page ++;
                requestData();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracked on every start, so returning to the fragment records the screen again.
        Analytics.trackScreen(this.getContext(), this.getDisplayTitle());
    }

    /**
     * The pager has one page, or two when there are coupons. Page 0 is titled after the app view
     * and page 1 is the actions page.
     */
    class MainPagerAdapter extends PagerAdapter {
        private int pageCount = 1;

        public void updatePageCount() {
            // Two pages when either the holder's coupon list or the coupon adapter has at least
            // one entry.
            if(couponHolder.getCouponList().size() > 0 || (couponAdapter != null && couponAdapter.getCount() > 0))
                pageCount = 2;
            else
                pageCount = 1;
        }

        @Override
        public int getCount() {

            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison is enough because instantiateItem returns the pager's existing
            // child views themselves.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 1 gets the actions title. Any other page uses the app view's name, then its
            // subtitle, and falls back to the all-shops string when both are empty or there is no
            // app view.
            switch (position) {
                case 1:
                    return getString(R.string.actions);
                default: {
                    if(getAppView() != null) {
                        if(StringUtils.hasText(getAppView().getName()))
                            return getAppView().getName();
                        else if(StringUtils.hasText(getAppView().getSubtitle()))
                            return getAppView().getSubtitle();
                    }
                    return getString(R.string.all_shops);
                }
            }
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            // Returns the child already in the pager at this position rather than inflating a new
            // page view.
            return pager.getChildAt(position);
        }
    }
}
