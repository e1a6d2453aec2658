/*
 * Shows a paged, pull-to-refresh list of the venues stored for one app view, together with a
 * coupon area and a tab strip that appears only when coupons exist. onCreateView binds the views,
 * loads the AppView whose id was stored by newInstance, shows what is already in the local
 * database, wires the listeners and requests the current page through ContentApi. Each onResult
 * updates the paging state, then rebuilds coupons, tabs and the venue list, in that order. The
 * loading flag is shared by loadVenues, onScroll, onResult and showVenues, and keeps at most one
 * request pending.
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
import com.evlalin.steden.api.dto.result.VenueViewResult;
import com.evlalin.steden.data.AdGroup;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.Coupon;
import com.evlalin.steden.data.CouponDao;
import com.evlalin.steden.data.Venue;
import com.evlalin.steden.data.VenueDao;
import com.evlalin.steden.ui.adapter.AdGroupViewHolder;
import com.evlalin.steden.ui.adapter.CouponAdapter;
import com.evlalin.steden.ui.adapter.ShopVenueListAdapter;
import com.evlalin.steden.ui.adapter.VenueListAdapter;
import com.evlalin.steden.ui.widget.PullToRefreshView;
import com.evlalin.steden.ui.widget.SlidingTabLayout;
import com.evlalin.steden.ui.widget.VerticalCouponListView;
import com.evlalin.steden.util.AdGroupHelper;
import com.evlalin.steden.util.Analytics;
import com.evlalin.steden.util.StringUtils;
import com.evlalin.steden.util.ViewNavigator;
import com.evlalin.steden.util.ViewType;
import com.evlalin.steden.util.ViewUtils;

import java.util.List;

public class VenuesViewFragment extends BaseFragment implements ViewPager.OnPageChangeListener, AbsListView.OnScrollListener,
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
     * Created once by the first showVenues call. Its class depends on the subview style at that
     * moment, and it is null before then.
     */
    private VenueListAdapter venueAdapter;
    private MainPagerAdapter pagerAdapter;
    /**
     * Set when a request is sent and cleared in onResult. showVenues also reads it, so the
     * empty-list info overlay stays hidden while a request is pending.
     */
    private boolean loading = false;
    private CouponAdapter couponAdapter;

    /**
     * Page index sent with the next request. onRefresh resets it to 0, onScroll increments it, and
     * onResult overwrites it with the server's page whenever one is returned.
     */
    private int page = 0;
    /**
     * Set from each successful result. While it is true, onScroll requests no further pages.
     */
    private boolean lastPage = false;

    /**
     * The id is read back in onCreateView under the same "appViewId" key, with -1 as the default
     * when it is absent.
     */
    public static VenuesViewFragment newInstance(long appViewId) {
        VenuesViewFragment fragment = new VenuesViewFragment();
        Bundle args = new Bundle();
        args.putLong("appViewId", appViewId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Skips the request while one is marked in flight. The flag is cleared in onResult.
     */
    private void loadVenues() {
        if (!loading) {
            ContentApi.fetchPage(this, getAppView(), page, CityApp.getConfig());
            loading = true;
        }
    }

    /**
     * Rereads every venue stored for the current view identifier instead of appending pages, so
     * the list shows whatever earlier results have saved. The list is raw because
     * addGroupsByParent is applied to it, and onItemClick must allow for AdGroup items in the
     * adapter.
     */
    public void showVenues() {
        List venues = CityApp.getDaoSession().getVenueDao().queryBuilder().where(VenueDao.Properties.ViewIdentifier.eq(getAppView().getIdentifier())).list();
        AdGroupHelper.addGroupsByParent(venues, getAppView().getIdentifier());

        // The adapter is built only once. Later calls only replace its items, so a change of
        // subview style after the first call does not swap the adapter class.
        if (venueAdapter == null) {
            if (getSubviewStyle() == ViewType.SubviewType.SHOPPING) {
                venueAdapter = new ShopVenueListAdapter(getContext(), R.layout.list_item_baseshop, R.id.txtTitle, venues, this);
            } else {
                venueAdapter = new VenueListAdapter(getContext(), R.layout.list_item_baseshop, R.id.txtTitle, venues, this);
            }
            dataListView.setAdapter(venueAdapter);
        }

        venueAdapter.setItems(venues);
        venueAdapter.notifyDataSetChanged();

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // view's tint and title colours must be valid colour strings.
        infotextOverlay.setBackgroundColor(Color.parseColor(getAppView().getTintColor()));
        infoText.setTextColor(Color.parseColor(getAppView().getTitleColor()));
        infoText.setText(getAppView().getInfoText());

        // The overlay is hidden first and reshown only when the list is empty, no request is
        // pending and there is info text. For example, with 0 venues and loading true it stays
        // hidden, and after onResult clears loading it appears.
        infotextOverlay.setVisibility(View.GONE);

        if ((venues == null || (venues.isEmpty() && !loading)) && StringUtils.hasText(getAppView().getInfoText())) {
            infotextOverlay.setVisibility(View.VISIBLE);
            playVideo(getAppView().getInfoYoutubeId());
        }
    }

    @Override
    public void onResult(ValueState<Result> result, long requestId) {
        if (getActivity() != null) {
            // Only a successful value is read as a VenueViewResult that carries paging data. Any other
            // outcome hides the load-more footer and leaves page and lastPage unchanged.
            if (result.isSuccess()) {
                VenueViewResult venueViewResult = (VenueViewResult) result.getValue();
                lastPage = venueViewResult.isLastPage();
                // A null page from the server leaves the locally tracked page as it was.
                if (venueViewResult.getPage() != null) {
                    page = venueViewResult.getPage();
                }
                venueAdapter.setShowFooter(!venueViewResult.isLastPage());
            } else {
                venueAdapter.setShowFooter(false);
            }
            // Ends the refresh indicator started by setRefreshing in onCreateView or by a pull
            // gesture.
            dataListView.onRefreshComplete();
            loading = false;
            // Coupons are refreshed before the tabs on purpose. updatePageCount counts them
            // to decide whether the second tab exists.
            updateCoupons();
            updateTabs();
            showVenues();
        }
    }

    @Override
    public void onViewClick(AppView appView) {
        ViewNavigator.openAppView(appView, getManagerCallbacks(), false);
    }

    /**
     * Rebuilds the tabs from the current coupon count. The adapter is created lazily, and the tab
     * strip is hidden when there is only one page.
     */
    public void updateTabs() {

        if (pagerAdapter == null) {
            pagerAdapter = new MainPagerAdapter();
            pager.setAdapter(pagerAdapter);
        }

        pagerAdapter.updatePageCount();
        pagerAdapter.notifyDataSetChanged();
        tabLayout.setViewPager(pager);

        if (pagerAdapter.getCount() > 1) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shopping views read their coupons from the database into a list with a fresh adapter. Other
     * views let couponHolder fill itself from the app view. Only one of the two coupon views is
     * visible at a time.
     */
    public void updateCoupons() {
        if (getSubviewStyle() == ViewType.SubviewType.SHOPPING) {
            List<Coupon> coupons = CityApp.getDaoSession().getCouponDao().queryBuilder().where(CouponDao.Properties.ViewIdentifier.eq(getAppView().getIdentifier())).list();
            // A new adapter replaces the previous one on each call. onItemClick reads positions
            // from this current adapter.
            couponAdapter = new CouponAdapter(getContext(), -1, -1, coupons, getAppView());
            couponListView.setAdapter(couponAdapter);
            couponListView.setOnItemClickListener(this);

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_venues_list, container, false);
        ButterKnife.bind(this, view);
        // The app view must be set before showVenues, because showVenues and the colour setup
        // below all read getAppView().
        long viewId = getArguments().getLong("appViewId", -1);
        setAppView(CityApp.getDaoSession().getAppViewDao().load(viewId));
        showVenues();

        dataListView.setOnScrollListener(this);
        dataListView.setOnRefreshListener(this);
        dataListView.setOnItemClickListener(this);
        pullToRefreshView.setListView(dataListView);
        pullToRefreshView.setPaintColor(Color.parseColor(getAppView().getTintColor()));
        dataListView.setRefreshing();
        updateCoupons();
        updateTabs();

        tabLayout.setCustomTabColorizer(ViewUtils.createTabColorizer(getAppView()));
        tabLayout.setBackgroundColor(Color.parseColor(getAppView().getTintColor()));
        tabLayout.setDistributeEvenly(true);
        tabLayout.setCustomTabView(R.layout.tab_item, 0);
        tabLayout.setViewPager(pager);
        tabLayout.setOnPageChangeListener(this);

        // Requests the page in page, which is still 0 at this point, once all listeners are
        // attached.
        loadVenues();

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Coupon rows open the venue found by the coupon's item id. Rows of the refreshable list
        // are read at position - 1, so a click at position 3 reads adapter item 2.
        if (couponListView.equals(parent)) {
            Coupon coupon = couponAdapter.getCoupon(position);
            Venue venue = ViewDataUtils.findVenue(coupon.getItemId());
            ViewNavigator.openVenueView(venue, getManagerCallbacks(), false, getSubviewStyle() == ViewType.SubviewType.SHOPPING);
        } else {
            // Ad groups have no venue to open.
            if (!(venueAdapter.getItem(position - 1) instanceof AdGroup)) {
                Venue venue = (Venue) venueAdapter.getItem(position - 1);
                if (venue != null) {
                    ViewNavigator.openVenueView(venue, getManagerCallbacks(), false, getSubviewStyle() == ViewType.SubviewType.SHOPPING);
                }
            }
        }
    }

    /**
     * The pager callbacks have no behaviour. They exist because the fragment is registered as the
     * tab strip's page-change listener.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Restarts paging from page 0. If a request is already pending, loadVenues sends nothing, and
     * the pending result may set page again.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 0;
        loadVenues();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True once the last visible row reaches the end of the list. For example, with first 10,
        // visible 6 and total 16, 16 >= 16 holds.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
        // An empty adapter never triggers paging, so an empty first result cannot cause page to
        // climb while the list stays at its end.
        if (!lastPage && loadMore && !dataListView.isRefreshing() && !loading && venueAdapter != null && venueAdapter.getItems() != null && !venueAdapter.getItems().isEmpty()) {
            // The page is advanced before the request, and the loading guard above means the
            // request is always sent.
            page++;
            loadVenues();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Pages are the pager's existing children rather than views built here. The count is 1 or 2.
     */
    class MainPagerAdapter extends PagerAdapter {
        private int pageCount = 1;

        public void updatePageCount() {
            // A second page exists when either coupon source has entries. couponHolder is
            // consulted even in shopping style, when it is hidden.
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
            // Page 1 is titled with the actions string. Page 0 uses the view name, then the
            // subtitle, and falls back to the all_shops string.
            String titleTxt = null;
            if (position == 1) {
                titleTxt = getString(R.string.actions);
            } else {
                if (getAppView() != null) {
                    if (StringUtils.hasText(getAppView().getName())) {
                        titleTxt = getAppView().getName();
                    } else if (StringUtils.hasText(getAppView().getSubtitle())) {
                        titleTxt = getAppView().getSubtitle();
                    }
                }
                if (titleTxt == null) {
                    titleTxt = getString(R.string.all_shops);
                }
            }

            return titleTxt;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Returns the pager's child at that index, so the layout must hold the page views in
            // page order.
            return pager.getChildAt(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself.
            return view == object;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this fragment records the screen again.
        Analytics.trackScreen(getContext(), getDisplayTitle());
    }
}
