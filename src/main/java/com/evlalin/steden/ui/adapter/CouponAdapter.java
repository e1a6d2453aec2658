/*
 * Shows a list of coupons, optionally followed by one footer row. getCount adds a row when
 * showFooter is true, and getItemViewType gives that last position type 1, which getView fills
 * with the footer layout. Coupon rows keep a ShopCouponViewHolder in the view tag. The holder's
 * tint is set from appView once, when the view is inflated, and each bind looks up the coupon's
 * venue in the database to show or clear the thumbnail. The superclass gets no data; the count and
 * the items come only from the coupons field.
 */
package com.evlalin.steden.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.Coupon;
import com.evlalin.steden.data.Image;
import com.evlalin.steden.data.Venue;
import com.evlalin.steden.data.VenueDao;
import com.evlalin.steden.ui.adapter.holder.ShopCouponViewHolder;
import com.evlalin.steden.util.DatabaseHelper;
import com.evlalin.steden.util.DisplayUtils;
import com.evlalin.steden.util.DraweeUtils;

import java.util.List;

public class CouponAdapter extends ArrayAdapter {

    private List<Coupon> coupons;
    private AppView appView;
    private boolean showFooter;

    public CouponAdapter(Context context, int resource, int textViewResourceId, List<Coupon> coupons, AppView appView) {
        super(context, resource, textViewResourceId);
        this.coupons = coupons;
        this.appView = appView;
    }

    /**
     * A position past the end, such as the footer position, gives null.
     */
    public Coupon getCoupon(int position) {
        return position < coupons.size() ? this.coupons.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return this.getCoupon(position);
    }

    @Override
    public int getCount() {
        // For example, 3 coupons with the footer give a count of 4, and the footer sits at
        // position 3.
        return showFooter ? coupons.size() + 1 : coupons.size();
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make ListView recycle footer and coupon views separately, so a coupon
        // convertView always carries a ShopCouponViewHolder tag.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (showFooter && position == getCount() - 1) ? 1 : 0;
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.footer_news, parent, false);
            }
        } else if (getItemViewType(position) == 0) {

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_shop_coupon, parent, false);
                ShopCouponViewHolder viewHolder = new ShopCouponViewHolder();
                ButterKnife.bind(viewHolder, convertView);
                ((GradientDrawable) viewHolder.holderIndicatorStroke.getBackground()).setStroke(DisplayUtils.dpToPx(getContext(), 1.0F), Color.parseColor(appView.getTintColor()));
                viewHolder.holderIndicator.setTextColor(Color.parseColor(appView.getTintColor()));

                convertView.setTag(viewHolder);
            }

            // Every coupon-row view gets this tag when it is inflated, so the cast matches.
            ShopCouponViewHolder viewHolder = (ShopCouponViewHolder) convertView.getTag();
            Coupon coupon = getCoupon(position);

            viewHolder.title.setText(coupon.getTitle());
            viewHolder.subtitle.setText(coupon.getDescription());

            // The venue is looked up by both item id and view identifier, and unique() gives null
            // when no venue matches, as for a view's own coupon, which has no item id. In that case
            // the thumbnail is reset, so a recycled row does not keep an old image.
            Venue venue = coupon.getItemId() == null ? null : DatabaseHelper.getDaoSession(getContext()).getVenueDao().queryBuilder().where(VenueDao.Properties.Id.eq(coupon.getItemId())).where(VenueDao.Properties.ViewIdentifier.eq(coupon.getViewIdentifier())).unique();

            Image image = venue != null ? venue.getIcon() : null;

            if (image != null) {
                DraweeUtils.loadUrlImage(viewHolder.imgThumbnail, image.getImage(), CityApp.dpToPx(50.0F), CityApp.dpToPx(50.0F));
                // The category icon is visible only when a thumbnail is shown.
                viewHolder.categoryIcon.setVisibility(View.VISIBLE);
            } else {
                DraweeUtils.clearImage(viewHolder.imgThumbnail);
                viewHolder.categoryIcon.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
}
