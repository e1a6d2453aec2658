/*
 * Shows one venue's detail screen: header image, icon, star rating, description, action buttons,
 * parking availability, opening hours and a map with a marker. onCreate loads the venue by the id
 * that newInstance put in the arguments, plus the app view whose identifier the venue names, and
 * stores both through the base fragment. onCreateView inflates the layout, binds the views,
 * applies the app view's colours and runs populate. populate reads those stored objects to fill
 * each section and show or hide it. The embedded MapView works only because each lifecycle
 * callback is forwarded to it, and the share menu item is handled in onOptionsItemSelected.
 */
package com.evlalin.steden.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.api.ViewDataUtils;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.AppViewDao;
import com.evlalin.steden.data.ImageRelation;
import com.evlalin.steden.data.OpeningHours;
import com.evlalin.steden.data.Venue;
import com.evlalin.steden.data.VenueButton;
import com.evlalin.steden.ui.widget.OpeningHoursView;
import com.evlalin.steden.ui.widget.VenueButtonView;
import com.evlalin.steden.ui.widget.VerticalCouponListView;
import com.evlalin.steden.util.Analytics;
import com.evlalin.steden.util.ContactType;
import com.evlalin.steden.util.DisplayUtils;
import com.evlalin.steden.util.DraweeUtils;
import com.evlalin.steden.util.ListFilter;
import com.evlalin.steden.util.StringUtils;
import com.evlalin.steden.util.ViewType;
import com.evlalin.steden.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VenueDetailFragment extends BaseFragment
{
    /**
     * Fields are filled by ButterKnife.bind in onCreateView and nulled by the generated unbind.
     * They are protected so the generated binder in this package can assign them.
     */
    @Bind(R.id.scrollview)  		protected ScrollView			scrollview;

    @Bind(R.id.media_pager)			protected RelativeLayout		mediaPager;
    @Bind(R.id.backImage)			protected SimpleDraweeView 		backImage;
    @Bind(R.id.parking_title)		protected TextView				parkingTitle;
    @Bind(R.id.location)			protected TextView				location;
    @Bind(R.id.description)			protected TextView  			description;
    @Bind(R.id.parking_indicator)	protected TextView 				parkingIndicator;
    @Bind(R.id.parking_indicator_no_image)			protected TextView 				parkingIndicatorNoImage;
    @Bind(R.id.opening_hours_header)				protected TextView				openingHoursHeader;
    @Bind(R.id.opening_hours_holder)				protected LinearLayout			openingHoursHolder;

    @Bind(R.id.llStars)				protected LinearLayout 			stars;
    @Bind(R.id.llHeader) 			protected LinearLayout			headerLayout;
    @Bind(R.id.icon)				protected SimpleDraweeView		icon;
    @Bind(R.id.maps_view)			protected MapView 	 			mapView;
    @Bind(R.id.top_coupon_holder)	protected VerticalCouponListView topCouponHolder;
    @Bind(R.id.button_holder)		protected LinearLayout			buttonHolder;


    private ArrayList<View> childViews = new ArrayList<>();

    private final int instanceId = ViewUtils.nextViewId();

    /**
     * The public no-argument constructor lets the system recreate the fragment. The venue id
     * therefore travels in the arguments rather than as a constructor parameter.
     */
    public VenueDetailFragment()
    {
    }

    /**
     * The id is stored under the key "venueId", which onCreate reads back. Arguments are kept when
     * the fragment is recreated, unlike plain fields.
     */
    public static VenueDetailFragment newInstance(long id)
    {
        VenueDetailFragment  fragment = new VenueDetailFragment();
        Bundle args = new Bundle();
        args.putLong("venueId", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills every section from the venue that onCreate stored, so it must run after the views are
     * bound. Each section starts with the visibility the layout gives it and is switched to GONE
     * or VISIBLE here depending on the data. The appView parameter goes only to the coupon list;
     * the buttons take getAppView() instead.
     */
    private void populate(final AppView appView)
    {
        final Venue venue = (Venue) getItem();
        topCouponHolder.setVenueCoupons(venue, appView);
        getViewStyle();

        if (StringUtils.hasText(venue.getDescription()))
        {
            description.setText(venue.getDescription());
        }
        else
        {
            description.setVisibility(View.GONE);
        }

        if(venue.getIcon() != null) {

            View root = getActivity().getWindow().getDecorView();
            // Both image loads in this method pass the decor view's current width and height as
            // the size arguments.
            DraweeUtils.loadUrlImage(icon,venue.getIcon().getImage(),root.getWidth(),root.getHeight());

        }

        List<VenueButton> buttons = venue.getVenueButtons();

        // Drop buttons whose action is a contact type
        ListFilter.filter(buttons, new ListFilter.Filter<VenueButton>()
        {
            @Override
            public boolean remove(VenueButton item)
            {
                // Returns true when the action string does not parse to any ContactType.
                return ContactType.parseContactType(item.getAction()) == null;
            }
        });

        // Sorts the list in place. Buttons with an order come first, in ascending order; buttons
        // without one follow, in ascending id. For example, orders 2, none (id 5), 1 and none (id
        // 3) end up as 1, 2, id 3, id 5.
        Collections.sort(buttons,new Comparator<VenueButton>()
        {
            @Override
            public int compare(VenueButton lhs, VenueButton rhs)
            {
                // if both have an order
                if(lhs.getOrder() != null && rhs.getOrder() != null)
                {
                    return lhs.getOrder().compareTo(rhs.getOrder());
                }
                else if (lhs.getOrder() != null || rhs.getOrder() != null)
                {
                    // buttons with an order come before those without
                    return lhs.getOrder() != null ? -1 : 1;
                }
                else
                {
                    return lhs.getId().compareTo(rhs.getId());
                }
            }
        });

        // The holder is hidden in the layout and shown here when there are buttons, the share
        // button added below included.
        if (!buttons.isEmpty() || StringUtils.hasText(venue.getShareUrl()))
        {
            buttonHolder.setVisibility(View.VISIBLE);
        }

        // One params object is shared by every button view added below: full width, 40dp tall,
        // with 15dp left, right and top margins.
        int sideMargin =  DisplayUtils.dpToPx(getContext(), 15);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getContext(), 40));
        params.leftMargin = sideMargin;
        params.rightMargin = sideMargin;
        params.topMargin = sideMargin;

        // The sorted venue buttons are added before the share button, so the share button follows
        // all of them in the holder.
        for (int i = 0; i < buttons.size(); i++)
        {
            VenueButtonView v = new VenueButtonView(getContext(), buttons.get(i), getAppView(), getManagerCallbacks());
            v.setLayoutParams(params);
            buttonHolder.addView(v);
        }

        if (StringUtils.hasText(venue.getShareUrl()))
        {
            // Builds an extra button from the share URL, with the SHARE action and the localized
            // share label. setVenue hands this view the venue itself, which the listed buttons do
            // not receive.
            VenueButton button = new VenueButton(null, venue.getId(), venue.getShareUrl(), ContactType.SHARE.name(), getString(R.string.share), null, 0L);
            final VenueButtonView v = new VenueButtonView(getContext(),button,getAppView(),getManagerCallbacks());
            v.setLayoutParams(params);
            v.setVenue(venue);
            buttonHolder.addView(v);
        }

        // The row is cleared first so a repeat call does not stack stars. A null or zero rating
        // hides headerLayout instead of leaving an empty row.
        stars.removeAllViews();
        if(venue.getStars() != null && venue.getStars() != 0)
        {
            // Adds one 25dp square star view per rating point; for example, a rating of 3 adds
            // three views.
            for (int i = 0; i < venue.getStars(); i++)
            {
                ImageView star = new ImageView(getContext());
                int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
                star.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                // mutate() gives this drawable its own state, so the white filter does not tint
                // other users of the same resource.
                Drawable background  =   getResources().getDrawable(R.drawable.icon_favoriet_large_selected).mutate();
                background.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                star.setImageDrawable(background);
                star.setScaleType(ImageView.ScaleType.CENTER_CROP);
                stars.addView(star);
            }
        }
        else
        {
            headerLayout.setVisibility(View.GONE);
        }

        // Collect the venue's images
        childViews.clear();
        List imagesList = new ArrayList<>();
        for (ImageRelation relation : venue.getImageRelations())
        {
            imagesList.add(relation.getImage());

        }

        if (!venue.getImageRelations().isEmpty())
        {
            View root = getActivity().getWindow().getDecorView();

            // Only the first image relation is loaded, as the back image.
            DraweeUtils.loadUrlImage(backImage,venue.getImageRelations().get(0).getImage().getImage(), root.getWidth(), root.getHeight());
        }

        // Parking venues show their name, address and a free-space badge. The badge sits on the
        // image when there is one; otherwise the separate no-image badge is shown and the media
        // pager is hidden.
        if (getSubviewStyle() == ViewType.SubviewType.FREE_OCCUPIED) {

            parkingTitle.setVisibility(View.VISIBLE);
            parkingTitle.setText(venue.getName());

            location.setVisibility(View.VISIBLE);
            location.setText(getAddressLine());

            // The message is formatted before the null check. A null count then replaces the text
            // with a bold P and turns the badge blue. A count of 0 turns it red, and any other
            // count keeps the layout's background.
            String freeSpaceMessage = String.format(getString(R.string.parking_spots_indicator), venue.getFreeSpaces());
            parkingIndicator.setText(freeSpaceMessage);
            parkingIndicatorNoImage.setText(freeSpaceMessage);

            if(venue.getFreeSpaces() == null)
            {
                parkingIndicator.setText(Html.fromHtml("<b>P</b>"));
                parkingIndicatorNoImage.setText(Html.fromHtml("<b>P</b>"));

                parkingIndicator.setBackgroundResource(R.color.parking_indicator_blue);
                parkingIndicatorNoImage.setBackgroundResource(R.color.parking_indicator_blue);
            }
            else if(venue.getFreeSpaces() == 0)
            {
                parkingIndicator.setBackgroundResource(R.color.parking_indicator_red);
                parkingIndicatorNoImage.setBackgroundResource(R.color.parking_indicator_red);
            }

            if (!venue.getImageRelations().isEmpty())
            {
                parkingIndicator.setVisibility(View.VISIBLE);
            }
            else
            {
                parkingIndicatorNoImage.setVisibility(View.VISIBLE);
                mediaPager.setVisibility(View.GONE);
            }
        }

        // The header and holder stay hidden when the list is empty. Otherwise the holder is
        // cleared, then one OpeningHoursView is added per entry.
        List<OpeningHours> openingHoursList = ViewDataUtils.getOpeningHours(venue.getId());
        if(!openingHoursList.isEmpty())
        {
            openingHoursHeader.setVisibility(View.VISIBLE);
            openingHoursHolder.setVisibility(View.VISIBLE);
            openingHoursHolder.removeAllViews();

            for(OpeningHours openingHours : openingHoursList)
            {
                OpeningHoursView openingHoursView = new OpeningHoursView(getContext());
                openingHoursView.setOpeningHours(openingHours);
                openingHoursHolder.addView(openingHoursView);
            }
        }

        // Coordinates of exactly 0,0 count as no location and hide the map. Otherwise getMapAsync
        // calls back once the map is ready, which centres it on the venue at zoom 15 and adds a
        // titled, non-draggable marker.
        if(venue.getLatitude().doubleValue() == 0.0 && venue.getLongitude().doubleValue() == 0.0)
        {
            mapView.setVisibility(View.GONE);
        }
        else
        {
            mapView.setVisibility(View.VISIBLE);

            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(venue.getLatitude(), venue.getLongitude()), 15));
                    googleMap.addMarker(new MarkerOptions().position(new LatLng(venue.getLatitude(), venue.getLongitude())).title(venue.getName()).draggable(false));
                }
            });
        }
    }

    /**
     * Runs before onCreateView, so the app view and item are set before populate reads them. A
     * missing id falls back to -1. The app view query expects at most one match on the venue's
     * view identifier.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        long venueId = getArguments().getLong("venueId",-1);
        Venue venue = CityApp.getDaoSession().getVenueDao().load(venueId);
        AppView appView = CityApp.getDaoSession().getAppViewDao().queryBuilder().where(AppViewDao.Properties.Identifier.eq(venue.getViewIdentifier())).unique();
        setAppView(appView);
        setItem(venue);
        setShareEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Lets the fragment take part in the options menu, which onOptionsItemSelected relies on.
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.fragment_venue_detail, container, false);
        ButterKnife.bind(this,v);

        // MapView needs its host's lifecycle forwarded to it, starting with onCreate here; the
        // overrides below forward the rest.
        mapView.onCreate(savedInstanceState);
        icon = (SimpleDraweeView)v.findViewById(R.id.icon);
        // The colours are stored as strings on the app view, and Color.parseColor throws on a
        // malformed value.
        setColors(getAppView().getTintColor(),getAppView().getTitleColor());
        headerLayout.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getAppView().getTintColor())));
        populate(getAppView());

        // An exception thrown while tracking the screen is swallowed, so it does not stop the view
        // from being returned.
        try
        {
            Venue venue = (Venue) getItem();
            Analytics.trackScreen(getContext(),getDisplayTitle() + ": " + venue.getName());
        }
        catch (Exception e){}

        // Once laid out, make the media pager half as tall as the scroll view
        scrollview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself, so this sizing happens on the first layout only.
                // For example, a 1201px scroll view gives the media pager 600px, because the int
                // cast truncates. The cast requires the pager's parent to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mediaPager.getLayoutParams();
                params.height = (int)(scrollview.getHeight() / 2.0);
                mediaPager.setLayoutParams(params);
                scrollview.removeOnLayoutChangeListener(this);
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is destroyed with the fragment itself, not when its view is torn down.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes low-memory notices on so the map can release its own caches.
        mapView.onLowMemory();
    }

    /**
     * The base fragment gets the first chance to handle the item. Otherwise the Menu.FIRST item
     * sends the venue's share text and URL, joined by a space, through a chooser and records a
     * share event. Any other item returns false.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean handled = false;

        if(super.onOptionsItemSelected(item))
        {
            handled = true;
        }
        else if(item.getItemId() == Menu.FIRST)
        {
            Venue venue = (Venue) getItem();

            String shareText = venue.getShareText() + " " + venue.getShareUrl();

            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);

            startActivity(Intent.createChooser(intent, getContext().getString(R.string.delen)));
            Analytics.trackEvent(getContext(),"","Deel venue", venue.getShareUrl(), null);
            handled = true;
        }

        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing and resuming are forwarded so the map stops and restarts its rendering along
        // with the fragment.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map save its own state into the same bundle that onCreateView later passes to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        super.onStart();

    }

}
