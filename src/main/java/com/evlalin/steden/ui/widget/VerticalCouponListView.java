/*
 * Shows a vertical stack of coupon cards read from the local DAO store, either for one venue, for
 * a view alone, or for a view together with its items. Each setter clears existing children,
 * stores the AppView it was given and queries the coupons. It then adds one full-width CouponView
 * per coupon, tagged with its Coupon, with a 5dp gap above every card but the first. A card click
 * copies the coupon code to the clipboard. If there is no code but there is an image, the click
 * opens that image in a fragment through the hosting activity.
 */
package com.evlalin.steden.ui.widget;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.Coupon;
import com.evlalin.steden.data.CouponDao;
import com.evlalin.steden.data.Venue;
import com.evlalin.steden.ui.ActivityHost;
import com.evlalin.steden.ui.fragment.UrlImageFragment;
import com.evlalin.steden.util.DisplayUtils;
import com.evlalin.steden.util.StringUtils;
import com.evlalin.steden.util.TextSplitter;

import java.util.LinkedList;
import java.util.List;

public class VerticalCouponListView extends LinearLayout implements View.OnClickListener {

    /**
     * Replaced wholesale by each setter with its query result; starts empty so getCouponList
     * returns a list before the first load.
     */
    private List<Coupon> couponList;
    /**
     * Read only by onClick, which passes the view id to the image fragment, or -1 when no AppView
     * has been set.
     */
    private AppView appView;
    /**
     * Only setVenueCoupons assigns this; the other two setters leave any earlier venue in place,
     * and its id goes to the image fragment.
     */
    private Venue venue;

    /**
     * Filled in by the generated ViewBinder's bind and cleared by its unbind; no method in this
     * class reads these four fields.
     */
    @Bind(R.id.holder)
    protected LinearLayout holder;

    @Bind(R.id.stroke)
    protected LinearLayout stroke;

    @Bind(R.id.code)
    protected TextView code;

    @Bind(R.id.description)
    protected TextView description;

    public VerticalCouponListView(Context context) {
        super(context);
        couponList = new LinkedList<>();
        initView(context, null);
    }

    public VerticalCouponListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        couponList = new LinkedList<>();
        initView(context, attrs);
    }

    public VerticalCouponListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        couponList = new LinkedList<>();
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VerticalCouponListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        couponList = new LinkedList<>();
        initView(context, attrs);
    }

    /**
     * attrs is ignored; only the vertical orientation is set.
     */
    private void initView(Context context, AttributeSet attrs){
        setOrientation(LinearLayout.VERTICAL);
    }

    public List<Coupon> getCouponList() {
        return couponList;
    }

    @Override
    public void onClick(View v) {
        // Every card added by the setters is tagged with its Coupon, so the cast holds for those
        // views.
        Coupon coupon = (Coupon)v.getTag();

        // A code takes priority: when a coupon has both a code and an image, only the copy
        // happens.
        if (StringUtils.isNotEmpty(coupon.getCouponCode())) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // getSystemService can return null; then nothing is copied and no toast is shown.
            if (clipboard != null) {
                // The coupon title becomes the clip label and the code becomes the copied text.
                ClipData clip = ClipData.newPlainText(coupon.getTitle(), coupon.getCouponCode());
                clipboard.setPrimaryClip(clip);

                CityApp.getInstance().showToast(getContext().getResources().getString(R.string.coupon_copied_to_clipboard), Toast.LENGTH_SHORT);
            }
        } else if (coupon.getCouponImage() != null) {
            // -1 is sent for the view or venue id when none has been set.
            UrlImageFragment fragment = UrlImageFragment.newInstance(coupon.getCouponImage().getImage(),
                    (appView != null) ? appView.getId() : -1,
                    (venue != null) ? venue.getId() : -1);
            ((ActivityHost) getContext()).showFragment(fragment, false);
        }
    }

    public void setVenueCoupons(Venue venueItem, AppView appViewItem){
        // Clearing first makes repeated calls replace the cards instead of appending to them.
        removeAllViews();
        this.appView = appViewItem;
        this.venue = venueItem;

        boolean first = true;

        // Matches on the venue's own view identifier and its item id, so only that venue's coupons
        // appear.
        couponList = CityApp.getDaoSession().getCouponDao().queryBuilder()
                .where(CouponDao.Properties.ViewIdentifier.eq(venueItem.getViewIdentifier()))
                .where(CouponDao.Properties.ItemId.eq(venueItem.getId()))
                .list();

        for (Coupon coupon : couponList) {
            CouponView couponView = new CouponView(getContext());
            // Colours are parsed inside the loop, once per coupon, so an unparseable AppView
            // colour throws at the first card; a coupon list that is empty adds nothing and parses
            // nothing.
            couponView.setText(coupon.getTitle(), TextSplitter.splitIntoTwoLines(coupon.getDescription()),
                    Color.parseColor(appViewItem.getTitleColor()),
                    Color.parseColor(appViewItem.getTintColor())
            );
            couponView.fillWidth();
            couponView.setTag(coupon);
            couponView.setOnClickListener(this);

            // Cards span the full width and take their own height.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            // For example, three coupons get top margins of 0, 5dp and 5dp, with 5dp converted to
            // pixels for the screen density.
            if (!first) {
                params.topMargin = DisplayUtils.dpToPx(getContext(), 5);
            } else {
                first = false;
            }

            couponView.setLayoutParams(params);

            addView(couponView);
        }
    }

    public void setViewCoupons(AppView appViewItem){
        removeAllViews();
        this.appView = appViewItem;

        boolean first = true;

        // A null ItemId limits the result to coupons attached to the view itself, excluding any
        // tied to an item.
        couponList = CityApp.getDaoSession().getCouponDao().queryBuilder()
                .where(CouponDao.Properties.ViewIdentifier.eq(appViewItem.getIdentifier()))
                .where(CouponDao.Properties.ItemId.isNull())
                .list();

        for (Coupon coupon : couponList) {
            CouponView couponView = new CouponView(getContext());
            couponView.setText(coupon.getTitle(), TextSplitter.splitIntoTwoLines(coupon.getDescription()),
                    Color.parseColor(appViewItem.getTitleColor()),
                    Color.parseColor(appViewItem.getTintColor())
                    );
            couponView.fillWidth();
            couponView.setTag(coupon);
            couponView.setOnClickListener(this);

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (!first) {
                params.topMargin = DisplayUtils.dpToPx(getContext(), 5);
            } else {
                first = false;
            }

            couponView.setLayoutParams(params);

            addView(couponView);
        }
    }

    public void setViewWithChildCoupons(AppView appViewItem){
        removeAllViews();
        this.appView = appViewItem;

        boolean first = true;
        // With no ItemId filter, this returns the view's own coupons plus those tied to any item
        // carrying the same view identifier.
        couponList = CityApp.getDaoSession().getCouponDao().queryBuilder()
                .where(CouponDao.Properties.ViewIdentifier.eq(appViewItem.getIdentifier()))
                .list();

        for (Coupon coupon : couponList) {
            CouponView couponView = new CouponView(getContext());
            couponView.setText(coupon.getTitle(), TextSplitter.splitIntoTwoLines(coupon.getDescription()),
                    Color.parseColor(appViewItem.getTitleColor()),
                    Color.parseColor(appViewItem.getTintColor())
            );
            couponView.fillWidth();
            couponView.setTag(coupon);
            couponView.setOnClickListener(this);

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (!first) {
                params.topMargin = DisplayUtils.dpToPx(getContext(), 5);
            } else {
                first = false;
            }

            couponView.setLayoutParams(params);

            addView(couponView);
        }
    }
}
