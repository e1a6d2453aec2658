/*
 * Shows one venue from the local database, chosen by the cinemaId argument: a banner image, name,
 * address line, map marker and a column of action buttons. onCreateView inflates and binds the
 * layout, starts the MapView and loads the AppView by viewId. loadVenue then fills the views, and
 * the buttons are filtered, sorted and added. The MapView gets onCreate, onResume, onPause,
 * onSaveInstanceState, onLowMemory and onDestroy forwarded while the view is bound.
 */
package com.evlalin.steden.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.Venue;
import com.evlalin.steden.data.VenueButton;
import com.evlalin.steden.data.VenueDao;
import com.evlalin.steden.ui.ActivityHost;
import com.evlalin.steden.ui.widget.VenueButtonView;
import com.evlalin.steden.util.ContactType;
import com.evlalin.steden.util.DisplayUtils;
import com.evlalin.steden.util.DraweeUtils;
import com.evlalin.steden.util.ListFilter;
import com.evlalin.steden.util.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CinemaDetailFragment extends Fragment {

    private Venue venue;
    @Bind(R.id.banner)
    protected SimpleDraweeView banner;
    @Bind(R.id.name)
    protected TextView name;
    @Bind(R.id.location)
    protected TextView location;
    @Bind(R.id.maps_view)
    protected MapView mapView;
    @Bind(R.id.button_holder)
    protected LinearLayout buttonHolder;
    private AppView appView;

    private View rootView;

    /**
     * putLong unboxes viewId, so it must be non-null. The -1 default in onCreateView applies only
     * when no viewId was stored.
     */
    public static CinemaDetailFragment newInstance(Long viewId, long cinemaId) {
        final CinemaDetailFragment cinemaDetailFragment = new CinemaDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("viewId", viewId);
        bundle.putLong("cinemaId", cinemaId);
        cinemaDetailFragment.setArguments(bundle);
        return cinemaDetailFragment;
    }

    /**
     * unique returns null when no venue has the id. The views are filled only once rootView
     * exists, so a call before onCreateView only loads the venue.
     */
    private void loadVenue() {
        venue = CityApp.getDaoSession().getVenueDao().queryBuilder().where(VenueDao.Properties.Id.eq(getArguments().getLong("cinemaId"))).unique();
        if (rootView == null || venue == null) {
            return;
        }

        if (!venue.getImageRelations().isEmpty()) {
            // The first image relation becomes the banner, loaded at 200dp by 200dp.
            DraweeUtils.loadUrlImage(banner, venue.getImageRelations().get(0).getImage().getImage(), CityApp.dpToPx(200), CityApp.dpToPx(200));
        }
        name.setText(venue.getName());
        // Gives, for example, "Harbour Rd 1, 35001 Town"; the zipcode and city are joined by a
        // space, not a comma.
        location.setText(venue.getAddress() + ", " + venue.getZipcode() + " " + venue.getCity());
        // A latitude and longitude of exactly 0 count as no location, so the map is hidden.
        if (venue.getLatitude() == 0 && venue.getLongitude() == 0) {
            mapView.setVisibility(View.GONE);
        } else {
            mapView.setVisibility(View.VISIBLE);
            mapView.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The camera centers on the venue at zoom 17, with one non-draggable marker
                    // titled with the venue name.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(venue.getLatitude(), venue.getLongitude()), 17);
                    googleMap.moveCamera(cameraUpdate);

                    MarkerOptions mapsMarker = new MarkerOptions()
                            .position(new LatLng(venue.getLatitude(), venue.getLongitude()))
                            .title(venue.getName())
                            .draggable(false);

                    googleMap.addMarker(mapsMarker);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cinema_detail, container, false);
        ButterKnife.bind(this, rootView);

        // MapView needs onCreate forwarded before it is used, and it restores its own state from
        // the saved bundle.
        mapView.onCreate(savedInstanceState);

        // load returns null when no AppView has the id, which includes the -1 default; the button
        // tiles then receive a null AppView.
        appView = CityApp.getDaoSession().getAppViewDao().load(getArguments().getLong("viewId", -1));

        loadVenue();

        // A cinemaId that matches no venue row leaves the page without venue details.
        if (venue == null) {
            return rootView;
        }
        List<VenueButton> buttons = venue.getVenueButtons();
        // Buttons whose action does not parse to a ContactType are filtered out before sorting.
        ListFilter.filter(buttons, new ListFilter.Filter<VenueButton>() {
            @Override
            public boolean remove(VenueButton button) {
                return isMissingAction(button);
            }

            public boolean isMissingAction(VenueButton button) {
                ContactType type = ContactType.parseContactType(button.getAction());
                return (type == null);
            }
        });
        // For example, orders 2 and 1 plus two unordered buttons with ids 5 and 3 end up as order
        // 1, order 2, id 3, id 5.
        Collections.sort(buttons, new Comparator<VenueButton>() {
            @Override
            public int compare(VenueButton lhs, VenueButton rhs) {
                return compareByOrder(lhs, rhs);
            }

            public int compareByOrder(VenueButton lhs, VenueButton rhs) {
                // Ordered by order when both values are set, buttons with an order before those
                // without, and buttons without an order by id.
                if (lhs.getOrder() != null && rhs.getOrder() != null) {
                    return lhs.getOrder().compareTo(rhs.getOrder());
                }
                if (lhs.getOrder() != null || rhs.getOrder() != null) {
                    return lhs.getOrder() != null ? -1 : 1;
                }
                return lhs.getId().compareTo(rhs.getId());
            }
        });

        // buttonHolder is hidden in the layout and shown only when there are buttons, the share
        // button added below included.
        if (!buttons.isEmpty() || StringUtils.isNotEmpty(venue.getShareUrl())) {
            buttonHolder.setVisibility(View.VISIBLE);
        }

        // All tiles share one layout params object: full width, 40dp tall, with 15dp left, right
        // and top margins.
        int margin = DisplayUtils.dpToPx(getContext(), 15);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getContext(), 40));
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.topMargin = margin;

        for (VenueButton button : buttons) {
            VenueButtonView buttonTile = new VenueButtonView(getContext(), button, appView, (ActivityHost) getActivity());
            buttonTile.setLayoutParams(params);

            buttonHolder.addView(buttonTile);
        }

        // The share tile is built from a new VenueButton that carries the share url and the SHARE
        // action. It is added after the sorted buttons and is given the venue itself.
        if (StringUtils.isNotEmpty(venue.getShareUrl())) {
            VenueButtonView buttonTile = new VenueButtonView(getContext(),
                    new VenueButton(null, venue.getId(), venue.getShareUrl(), ContactType.SHARE.name(), getString(R.string.share), null, 0L),
                    appView, (ActivityHost) getActivity());

            buttonTile.setLayoutParams(params);
            buttonTile.setVenue(venue);
            buttonHolder.addView(buttonTile);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map and views belong to this view; a new view makes new ones.
        mapView.onDestroy();
        // Unbind sets mapView to null, so onDestroy below does not destroy the map a second time.
        ButterKnife.unbind(this);
        rootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is null once the view is gone, so these forwards run only while the view is
        // bound.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map writes its state into the same bundle that onCreateView later passes to
        // mapView.onCreate.
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }
}
