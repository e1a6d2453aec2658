/*
 * Shows the matches of one app view, sorted by start date, together with a coupon holder and a tab
 * strip over a pager that has one or two pages. onCreateView binds the views, loads the app view
 * from the arguments, shows the stored matches and coupons, sets up tabs and pull-to-refresh, and
 * then requests page 0. onResult ends the refresh and redraws tabs, coupons and matches. An info
 * overlay with a video takes the list's place when no matches exist after loading. onDestroyView
 * unbinds the views and drops the adapters, so the next view builds its own.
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
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.data.Match;
import com.evlalin.steden.data.MatchDao;
import com.evlalin.steden.ui.adapter.CouponAdapter;
import com.evlalin.steden.ui.adapter.MatchAdapter;
import com.evlalin.steden.ui.widget.PullToRefreshView;
import com.evlalin.steden.ui.widget.SlidingTabLayout;
import com.evlalin.steden.ui.widget.VerticalCouponListView;
import com.evlalin.steden.util.Analytics;
import com.evlalin.steden.util.StringUtils;
import com.evlalin.steden.util.ViewUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * menu Wedstrijden
 */

public class WedstrijdViewFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
        ContentApi.Callback<com.evlalin.steden.api.dto.Result> {

    /**
     * These fields are bound by the generated view binder in onCreateView and set to null in
     * onDestroyView.
     */
    @Bind(R.id.coupon_holder)
    protected VerticalCouponListView couponHolder;
    @Bind(R.id.listView)
    protected PullToRefreshListView dataListView;
    @Bind(R.id.pager)
    protected ViewPager pager;
    @Bind(R.id.pullToRefreshView)
    protected PullToRefreshView pullToRefreshView;
    @Bind(R.id.sliding_tabs)
    protected SlidingTabLayout tabLayout;

    private CouponAdapter couponAdapter;
    /**
     * Starts true, so the showMatches call in onCreateView, made before any result, does not show
     * the overlay for an empty list.
     */
    private boolean loading = true;
    private MatchAdapter matchAdapter;
    /**
     * Nothing in the class changes it, so every request and refresh asks for page 0.
     */
    private int page = 0;
    private MainPagerAdapter pagerAdapter;
    private boolean lastPage = false;

    public static WedstrijdViewFragment newInstance(long appViewId) {
        WedstrijdViewFragment wedstrijdViewFragment = new WedstrijdViewFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("appViewId", appViewId);
        wedstrijdViewFragment.setArguments(bundle);
        return wedstrijdViewFragment;
    }

    /**
     * Marks loading, so showMatches keeps the overlay hidden until onResult clears it.
     */
    private void requestMatches() {
        ContentApi.fetchPage(this, getAppView(), this.page, CityApp.getConfig());
        this.loading = true;
    }

    public void showMatches() {
        // Matches are read from the database for this view only.
        List list = CityApp.getDaoSession().getMatchDao().queryBuilder().where(MatchDao.Properties.ViewIdentifier.eq(getAppView().getIdentifier())).list();
        // Sorted ascending by start date. A match with no start date makes the comparison throw.
        Collections.sort(list, new Comparator<Match>() {
            @Override
            public int compare(Match match, Match other) {
                return match.getStartDate().compareTo(other.getStartDate());
            }
        });
        // The adapter is created once per view and reused, so later results only swap its list
        // instead of resetting the list view's adapter.
        if (this.matchAdapter == null) {
            this.matchAdapter = new MatchAdapter(getContext(), list);
            this.dataListView.setAdapter(this.matchAdapter);
        }
        this.matchAdapter.setMatches(list);
        this.matchAdapter.notifyDataSetChanged();

        // The tint and title colours must be strings Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        this.infotextOverlay.setBackgroundColor(Color.parseColor(getAppView().getTintColor()));

        this.infoText.setTextColor(Color.parseColor(getAppView().getTitleColor()));
        this.infoText.setText(getAppView().getInfoText());
        // The overlay is hidden first and shown only for an empty list once loading is over and
        // info text exists. With zero matches after a result and non-empty info text, the overlay
        // appears and the info video plays.
        this.infotextOverlay.setVisibility(View.GONE);
        if ((list == null || (list.isEmpty() && !this.loading))
                && StringUtils.isNotEmpty(getAppView().getInfoText())) {
            this.infotextOverlay.setVisibility(View.VISIBLE);
            playVideo(getAppView().getInfoYoutubeId());
        }
    }

    @Override
    public void onResult(ValueState<Result> valueState, long requestId) {
        // A result can arrive after the fragment's view is gone (left its activity, or still
        // leaving it); then nothing is touched, because the bound views are null.
        if (getActivity() != null && getView() != null) {
            dataListView.onRefreshComplete();
            // Loading is cleared before showMatches runs, so an empty result can now reveal the
            // info overlay.
            loading = false;
            // The tab count is worked out from the coupon holder as showCoupons last set it, since
            // showCoupons runs after updateTabs here.
            updateTabs();
            showCoupons();
            showMatches();
        }
    }

    public void updateTabs() {
        // The pager adapter is created once per view; each result only recomputes its page count
        // and notifies the pager.
        if (this.pagerAdapter == null) {
            this.pagerAdapter = new MainPagerAdapter();
            this.pager.setAdapter(this.pagerAdapter);
        }
        this.pagerAdapter.updatePageCount();
        this.pagerAdapter.notifyDataSetChanged();
        // The strip is bound to the pager again, so it redraws for the new page count.
        this.tabLayout.setViewPager(this.pager);
        // One page hides the tab strip; two pages show it.
        if (pagerAdapter.getCount() <= 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showCoupons() {
        // The holder's coupons come from the app view, and it is always made visible.
        couponHolder.setViewCoupons(getAppView());
        couponHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_match, viewGroup, false);
        // Binding comes first, because every step below uses the bound fields.
        ButterKnife.bind(this, view);
        long appViewId = getArguments().getLong("appViewId", -1);
        // The app view must be set before showMatches, whose query and colours read it.
        setAppView(CityApp.getDaoSession().getAppViewDao().load(Long.valueOf(appViewId)));

        showMatches();
        dataListView.setOnScrollListener(this);
        dataListView.setOnRefreshListener(this);
        dataListView.setOnItemClickListener(this);
        pullToRefreshView.setListView(dataListView);
        pullToRefreshView.setPaintColor(Color.parseColor(getAppView().getTintColor()));
        // The refresh indicator stays until onResult calls onRefreshComplete.
        dataListView.setRefreshing();
        showCoupons();
        updateTabs();
        tabLayout.setCustomTabColorizer(ViewUtils.createTabColorizer(getAppView()));
        tabLayout.setBackgroundColor(Color.parseColor(getAppView().getTintColor()));
        tabLayout.setDistributeEvenly(true);
        tabLayout.setCustomTabView(R.layout.tab_item, 0);
        tabLayout.setViewPager(pager);
        tabLayout.setOnPageChangeListener(this);
        // The request is sent last, after every view it updates is set up.
        requestMatches();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views so a callback arriving after this point must not touch them, and
        // the adapters set on them, so a new view gets its own.
        ButterKnife.unbind(this);
        matchAdapter = null;
        pagerAdapter = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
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
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // A pull refresh asks for the same page again.
        requestMatches();
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.trackScreen(getContext(), getDisplayTitle());
    }

    /**
     * Pages are the match list and, when coupons exist, an actions page; the count is only changed
     * by updatePageCount.
     */
    class MainPagerAdapter extends android.support.v4.view.PagerAdapter {
        private int pageCount = 1;

        public void updatePageCount() {
            // Two pages when the coupon holder or the coupon adapter has items, one otherwise.
            if (couponHolder.getCouponList().size() > 0 || (couponAdapter != null && couponAdapter.getCount() > 0)) {
                this.pageCount = 2;
            } else {
                this.pageCount = 1;
            }
        }

        @Override
        public int getCount() {
            return this.pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 1 is the actions page; any other position gets the view's own title.
            if (position == 1) {
                return getString(R.string.actions);
            }
            // Use the view's name, else its subtitle, else the generic title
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

        @Override
        public Object instantiateItem(View view, int position) {
            return pager.getChildAt(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // A page matches its object only by identity, which fits instantiateItem returning the
            // child view itself.
            return view == obj;
        }
    }
}
