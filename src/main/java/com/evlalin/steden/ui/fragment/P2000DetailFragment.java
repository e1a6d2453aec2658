/*
 * Shows one stored P2000 item. onCreateView loads it by the id passed through newInstance and
 * selects the app view whose identifier the item names. It fills the title, the description and a
 * date subtitle, and places a marker on an embedded map unless the item has no coordinates. The
 * lifecycle overrides forward resume, pause, view destruction and state saving to the MapView,
 * which needs those calls after the onCreate it gets in onCreateView.
 */
package com.evlalin.steden.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.AppViewDao;
import com.evlalin.steden.data.P2000Item;
import com.evlalin.steden.util.DatabaseHelper;

import java.text.SimpleDateFormat;

public class P2000DetailFragment extends BaseFragment {
    @Bind(R.id.title)
    protected TextView title;
    @Bind(R.id.description)
    protected TextView description;
    @Bind(R.id.maps_view)
    protected MapView mapView;

    private P2000Item item;

    public static P2000DetailFragment newInstance(Long itemId) {
        P2000DetailFragment fragment = new P2000DetailFragment();
        Bundle args = new Bundle();
        // Read back in onCreateView with -1 as the default when the argument is missing.
        args.putLong("extra.itemId", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_p2000_detail, container, false);
        ButterKnife.bind(this, rootView);
        // The MapView must get onCreate with the saved state before getMapAsync or any of the
        // lifecycle calls forwarded below.
        mapView.onCreate(savedInstanceState);

        long itemId = getArguments().getLong("extra.itemId", -1);
        item = CityApp.getDaoSession().getP2000ItemDao().load(itemId);
        AppView appView = CityApp.getDaoSession().getAppViewDao().queryBuilder()
                .where(AppViewDao.Properties.Identifier.eq(item.getViewIdentifier())).unique();
        setAppView(appView);

        item = DatabaseHelper.getDaoSession(getContext()).getP2000ItemDao().load(itemId);
        description.setText(item.getDescription());
        title.setText(item.getTitle());

        SimpleDateFormat dateFormat = new SimpleDateFormat(getContext().getResources().getString(R.string.p2000_dateformat));
        // An item without a date gets a null subtitle instead of a formatted one.
        String subTitle = item.getDate() != null ? dateFormat.format(item.getDate()) : null;
        setCustomSubtitle(subTitle);

        // Latitude and longitude both exactly 0 mean the item has no location, so the map is
        // hidden and never requested.
        if (item.getLongitude() == 0 && item.getLatitude() == 0) {
            mapView.setVisibility(View.GONE);
        } else {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The callback reads the item field when the map is ready, placing the camera
                    // at zoom 17 on the same point as the non-draggable marker.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(item.getLatitude(), item.getLongitude()), 17));
                    googleMap.addMarker(new MarkerOptions().position(new LatLng(item.getLatitude(), item.getLongitude()))
                            .title(item.getTitle()).draggable(false));
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map is created with the view in onCreateView, so it is destroyed with the view
        // rather than in onDestroy.
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
