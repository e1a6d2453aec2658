/*
 * Shows the venues or app data of one app view on a Google map, grouped into markers by the maps
 * utility ClusterManager. onCreateView loads the view record by id, starts a page fetch and asks
 * for the map asynchronously. When the map is ready, it picks a renderer by subview style, wires
 * the camera and click listeners, places the camera and calls reloadItems. reloadItems reads the
 * database on the app executor and hands the items to the cluster manager on the UI thread,
 * keeping visibleItems in step for overlap lookups. For app views, updateClusters filters the
 * items again by the visible region after each camera idle and keeps at most 200 of them. Taps
 * either zoom in, open a picker dialog or open a single item through ViewNavigator.
 */
package com.evlalin.steden.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.cityinformation.grancanaria.android.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.api.AppEvent;
import com.evlalin.steden.api.ContentApi;
import com.evlalin.steden.api.ValueState;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.data.AppData;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.Image;
import com.evlalin.steden.data.Venue;
import com.evlalin.steden.data.VenueDao;
import com.evlalin.steden.ui.transform.ResizeTransformation;
import com.evlalin.steden.ui.widget.ManualSwipeRefreshLayout;
import com.evlalin.steden.util.DoubleUtils;
import com.evlalin.steden.util.LocationHelper;
import com.evlalin.steden.util.StringUtils;
import com.evlalin.steden.util.ViewNavigator;
import com.evlalin.steden.util.ViewType;
import com.evlalin.steden.util.ViewType.SubviewType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class MapViewFragment extends BaseFragment implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener,
        ClusterManager.OnClusterClickListener<MapViewFragment.MapItem>,
        ClusterManager.OnClusterItemClickListener, ContentApi.Callback<Result>, LocationHelper.LocationCallback {

    /**
     * Stores viewId in the arguments Bundle under the key "viewId", which onCreateView reads back
     * with -1 as its default. Keeping it in the arguments lets the framework hand it back when it
     * recreates the fragment.
     */
    public static MapViewFragment newInstance(Long viewId) {
        MapViewFragment fragment = new MapViewFragment();
        Bundle args = new Bundle();
        args.putLong("viewId", viewId);
        fragment.setArguments(args);
        return fragment;
    }

    // UI
    @Bind(R.id.refresh_layout)
    protected ManualSwipeRefreshLayout refreshLayout;
    @Bind(R.id.mapview)
    protected MapView mapView;
    /**
     * Null until onMapReady runs; reloadItems, moveToLocation and zoomToCityRadius test it before
     * use.
     */
    private GoogleMap map;

    /**
     * Created in onMapReady together with its renderer; onCameraIdle takes a non-null value as the
     * sign that the map is wired up.
     */
    private ClusterManager<MapItem> clusterManager;
    /**
     * First known location. Once it is set, onLocationReceived stops moving the camera. For app
     * views, onMapReady seeds it from the last known location.
     */
    private Location lastLocation = null;

    // App data
    private List<AppData> appData = null;

    // Utility
    private List<MapItem> visibleItems = new ArrayList<>();
    /**
     * Set true on the first camera move started by a user gesture and never reset in this class,
     * so later location fixes leave the camera where the user put it.
     */
    private boolean userGesture = false;
    /**
     * Set by updateClusters when more than 200 app items were in view and a random 200 were kept;
     * AppClusterRenderer adds a "+" to cluster labels while it is true.
     */
    private boolean truncated = false;
    /**
     * Region stored when the map is ready and on each camera idle; updateClusters keeps only app
     * data inside its latLngBounds.
     */
    private VisibleRegion visibleRegion;

    /**
     * Moves the camera only for the first fix, and only if the user has not dragged the map yet.
     * Because onMapReady seeds lastLocation for app views, a fix that arrives after a last known
     * location was found does not move the camera.
     */
    @Override
    public void onLocationReceived(Location location) {
        if (lastLocation == null && !userGesture) {
            lastLocation = location;
            moveToLocation();
        }
    }

    @Override
    public void onLocationError() {
        // Nothing to do
    }

    /**
     * Otto subscriber, active between the register call in onCreateView and the unregister call in
     * onDestroyView. Only a language update in an app-data view triggers a reload, which reads all
     * app data from the database again.
     */
    @Subscribe
    public void onApiNotification(final AppEvent appEvent) {
        if (appEvent.getType() == AppEvent.EventType.LANGUAGE_UPDATE && getSubviewStyle() == ViewType.SubviewType.APPS) {
            refreshLayout.setRefreshingSafe(false);
            reloadItems();
        }
    }

    /**
     * Called when the page fetch started in onCreateView completes. The spinner is turned off on
     * success and on failure alike, and requestId is not examined.
     */
    @Override
    public void onResult(final ValueState<Result> state, long requestId) {
        refreshLayout.setRefreshingSafe(false);
        // Reload only on a successful result with a ready map. Before onMapReady, reloadItems would do
        // nothing anyway, and onMapReady calls it itself.
        if (state.isSuccess() && map != null) {
            reloadItems();
        }
    }

    /**
     * The region is stored first because updateClusters filters app data by it. The cluster
     * manager gets the idle event so it can regroup for the new zoom. For non-app views appData
     * stays null, so updateClusters does nothing.
     */
    @Override
    public void onCameraIdle() {
        if (clusterManager != null) {
            this.visibleRegion = map.getProjection().getVisibleRegion();
            clusterManager.onCameraIdle();
            updateClusters();
        }
    }

    /**
     * Only REASON_GESTURE counts. Camera moves made here through moveCamera or animateCamera
     * report other reasons and leave userGesture unchanged.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            userGesture = true;
        }
    }

    /**
     * Chooses between zooming and picking. If any item sits at a different position and the zoom
     * is below 18, the camera zooms to fit the cluster. If all items share one spot, or the zoom
     * is already 18 or more, a picker dialog lists them. For example, three items at identical
     * coordinates always open the picker, since zooming would never separate them. Returning true
     * consumes the click.
     */
    @Override
    public boolean onClusterClick(Cluster<MapViewFragment.MapItem> cluster) {
        MapItem first = cluster.getItems().iterator().next();
        boolean sameSpot = true;
        for (MapItem item : cluster.getItems()) {
            if (!first.getPosition().equals(item.getPosition())) {
                sameSpot = false;
                break;
            }
        }
        boolean zoomedIn = map.getCameraPosition().zoom >= 18.0f;
        if (!sameSpot && !zoomedIn) {
            zoomToItems(cluster.getItems());
        } else {
            showItemPicker(cluster.getItems());
        }
        return true;
    }

    /**
     * Single-item markers go through onMapItemClick, which looks for other visible items at
     * exactly the same position.
     */
    @Override
    public boolean onClusterItemClick(ClusterItem clusterItem) {
        return onMapItemClick((MapItem)clusterItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.onCreateView(inflater, container, savedState);
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        ButterKnife.bind(this, view);

        // -1 is the fallback when no viewId argument exists. The loaded record becomes the app
        // view that the map callbacks, reloadItems and zoomToCityRadius read later.
        long viewId = getArguments().getLong("viewId", -1);
        setAppView(CityApp.getDaoSession().getAppViewDao().load(viewId));
        // The spinner stays on until onResult reports on the fetch of page 0.
        refreshLayout.setRefreshingSafe(true);
        ContentApi.fetchPage(this, getAppView(), 0, CityApp.getConfig());

        // MapView needs onCreate with the saved state before getMapAsync; the other lifecycle
        // calls are forwarded in the overrides below.
        mapView.onCreate(savedState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.getUiSettings().setMyLocationButtonEnabled(false);
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                MapsInitializer.initialize(getActivity());
                clusterManager = new ClusterManager<MapViewFragment.MapItem>(getActivity(), map);

                // Any other subview style keeps the cluster manager's default renderer.
                SubviewType viewType = getSubviewStyle();
                if (viewType == SubviewType.APPS) {
                    clusterManager.setRenderer(new AppClusterRenderer());
                } else if (viewType == SubviewType.DEFAULT) {
                    clusterManager.setRenderer(new ImageClusterRenderer());
                } else if (viewType == SubviewType.FREE_OCCUPIED) {
                    clusterManager.setRenderer(new ParkingClusterRenderer());
                }
                // The blue dot needs location permission, which the manifest's target SDK grants at install.
                map.setMyLocationEnabled(true);
                map.setOnCameraMoveStartedListener(MapViewFragment.this);
                map.setOnCameraIdleListener(MapViewFragment.this);
                // Marker and info window clicks go to the cluster manager, which passes them on to
                // onClusterClick or onClusterItemClick below.
                map.setOnMarkerClickListener(clusterManager);
                map.setOnInfoWindowClickListener(clusterManager);
                clusterManager.setOnClusterClickListener(MapViewFragment.this);
                clusterManager.setOnClusterItemClickListener(MapViewFragment.this);
                map.setPadding(0, 0, 0, 0);

                // App views start from the last known location and ask LocationHelper for updates,
                // which come back through onLocationReceived. Other views keep lastLocation null.
                if (getSubviewStyle() == SubviewType.APPS) {
                    lastLocation = LocationHelper.getLastKnownLocation(getContext());
                    LocationHelper.requestLocation(MapViewFragment.this, 60L * 60L * 1000L);
                }

                // Taken before zoomToInitialArea so that updateClusters has a region even before
                // the first onCameraIdle; the idle event after the move replaces it.
                visibleRegion = map.getProjection().getVisibleRegion();
                zoomToInitialArea();

                reloadItems();
            }
        });

        // Registered last; onDestroyView unregisters, so events arrive only while the view exists.
        CityApp.getEventBus().register(this);
        return view;
    }

    /**
     * Each lifecycle override forwards its callback to the MapView, as the Maps API requires for a
     * MapView used outside a MapFragment. The null checks cover calls that come before
     * onCreateView has bound the view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CityApp.getEventBus().unregister(this);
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
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.onStop();
        }
    }

    /**
     * Draws one or multiple images (placed on a 2x2 grid) on a image view
     */
    private class StackedDrawable extends Drawable {
        /**
         * Each drawable must already have its bounds set to the full tile size. draw places them
         * by clipping, translating and scaling the canvas, not by changing their bounds.
         */
        private final List<Drawable> drawables;

        public StackedDrawable(List<Drawable> drawables) {
            this.drawables = drawables;
        }

        /**
         * Layout by count. One drawable fills the tile, and two split it into left and right
         * halves. With three, the first takes the left half and the others take the right
         * quarters. With four or more, the quarters are filled top-left 0, top-right 1,
         * bottom-right 2, bottom-left 3, and drawables past the fourth are not drawn. An exception
         * while drawing is printed and the remaining drawables are skipped.
         */
        @Override
        public void draw(Canvas canvas) {
            try {
                if (drawables.size() == 1) {
                    drawables.get(0).draw(canvas);
                } else {
                    // Store base size
                    int width = getBounds().width();
                    int height = getBounds().height();

                    // The outer save and clip keep every part inside the tile; the matching
                    // restore comes at the end.
                    canvas.save();
                    canvas.clipRect(0, 0, width, height);

                    // Half-width slot. With width 100, the clip keeps x from 0 to 50, and the
                    // shift of -25 moves a drawable whose centre is at 50 to 25, so its middle
                    // shows in the left half.
                    if (drawables.size() == 2 || drawables.size() == 3) {
                        canvas.save();
                        canvas.clipRect(0, 0, width / 2, height);
                        canvas.translate(-width / 4, 0);
                        drawables.get(0).draw(canvas);
                        canvas.restore();
                    }

                    // With two drawables, the second takes the right half, shifted by +25 for
                    // width 100 so that its centre lands at 75.
                    if (drawables.size() == 2) {
                        canvas.save();
                        canvas.clipRect(width / 2, 0, width, height);
                        canvas.translate(width / 4, 0);
                        drawables.get(1).draw(canvas);
                        canvas.restore();
                    } else {
                        // Three or more: scaling by 0.5 makes each drawable a quarter tile.
                        // Translating by width in scaled units moves it width/2 on screen, into
                        // the top-right quarter, and the further height shift puts the third into
                        // the bottom-right quarter.
                        canvas.save();
                        canvas.scale(0.5f, 0.5f);
                        canvas.translate(width, 0);
                        drawables.get(1).draw(canvas);
                        canvas.translate(0, height);
                        drawables.get(2).draw(canvas);
                        canvas.restore();
                    }

                    // With four or more, the left column takes drawable 0 at the top and drawable
                    // 3 at the bottom, since the half-width slot above is used only for two or
                    // three.
                    if (drawables.size() >= 4) {
                        canvas.save();
                        canvas.scale(0.5f, 0.5f);
                        drawables.get(0).draw(canvas);
                        canvas.translate(0, height);
                        drawables.get(3).draw(canvas);
                        canvas.restore();
                    }

                    canvas.restore();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Alpha and color filters are ignored; the tiles keep whatever the inner drawables were
         * given.
         */
        @Override
        public void setAlpha(int alpha) {
            // Do nothing
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // Do nothing
        }

        /**
         * UNKNOWN, since the opacity depends on the inner drawables.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }
    }

    /**
     * Draws a cluster for generic venues
     */
    private class ImageClusterRenderer extends DefaultClusterRenderer {
        /**
         * iconGenerator draws single-item markers from imageView; titleGenerator draws cluster
         * markers from the cluster_marker_image layout with a count.
         */
        private final IconGenerator iconGenerator = new IconGenerator(getActivity());
        private final IconGenerator titleGenerator = new IconGenerator(getActivity());
        private final ImageView clusterImageView;
        private final ImageView imageView;
        /**
         * Next marker number. Each rendered marker gets it as its title so that async loads can
         * find their marker again through findMarker. It only grows, so titles stay unique for
         * this renderer's life.
         */
        private int markerCount = 0;
        private final int imageSize;
        /**
         * Keeps the Picasso targets strongly reachable while their loads run, since Picasso holds
         * targets only by weak reference; cleared when the clusters change.
         */
        private List<Target> pendingTargets = new LinkedList<>();

        /**
         * Builds the two reusable icon views once: the cluster layout inside titleGenerator, and a
         * square ImageView of custom_profile_image size with custom_profile_padding inside
         * iconGenerator. Every marker shares them, so each render sets their image just before
         * calling makeIcon.
         */
        public ImageClusterRenderer() {
            super(getActivity(), map, clusterManager);

            View multiProfile = getActivity().getLayoutInflater().inflate(R.layout.cluster_marker_image, null);
            titleGenerator.setContentView(multiProfile);
            clusterImageView = (ImageView)multiProfile.findViewById(R.id.image);

            imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageSize = (int)getResources().getDimension(R.dimen.custom_profile_image);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(imageSize, imageSize));
            int padding = (int)getResources().getDimension(R.dimen.custom_profile_padding);
            imageView.setPadding(padding, padding, padding, padding);
            iconGenerator.setContentView(imageView);
        }

        /**
         * Finds the marker whose title is the given number, first among single-item markers and
         * then among cluster markers. Returns null when no such marker exists yet or any more, and
         * callers then write the icon into the MarkerOptions instead.
         */
        public Marker findMarker(int index) {
            String title = String.valueOf(index);
            for (Marker m : clusterManager.getMarkerCollection().getMarkers()) {
                if (title.equals(m.getTitle())) {
                    return m;
                }
            }
            for (Marker m : clusterManager.getClusterMarkerCollection().getMarkers()) {
                if (title.equals(m.getTitle())) {
                    return m;
                }
            }
            return null;
        }

        /**
         * Gives the marker a tinted placeholder icon at once. If the item has an image, it loads
         * that image at 60x60 and swaps the icon in when it arrives. The index is captured before
         * markerCount grows, so a marker rendered as number 7 is later found by the title "7".
         */
        protected void renderItem(MapItem item, MarkerOptions markerOptions) {
            if (getActivity() != null) {
                final MarkerOptions opts = markerOptions;
                final int index = markerCount;
                opts.title(Integer.toString(markerCount));
                markerCount++;

                // mutate gives this drawable its own state, so the color filter does not tint
                // other users of ci_icon.
                Drawable iconDrawable = getResources().getDrawable(R.drawable.ci_icon).mutate();
                iconDrawable.setColorFilter(getResources().getColor(R.color.ci_primary), PorterDuff.Mode.MULTIPLY);
                imageView.setImageDrawable(iconDrawable);
                opts.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));

                // Items without an image keep the placeholder.
                if (item.getImage() != null) {
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            imageView.setImageBitmap(bitmap);
                            Bitmap loadedBitmap = iconGenerator.makeIcon();
                            // If the marker exists, its icon is replaced. Otherwise the bitmap
                            // goes into the options, which matters only if a marker is still to be
                            // built from them.
                            Marker updated = findMarker(index);
                            if (updated != null) {
                                updated.setIcon(BitmapDescriptorFactory.fromBitmap(loadedBitmap));
                            } else {
                                opts.icon(BitmapDescriptorFactory.fromBitmap(loadedBitmap));
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable drawable) {
                            // Do nothing
                        }

                        @Override
                        public void onPrepareLoad(Drawable drawable) {
                            // Do nothing
                        }
                    };

                    // The tag "map_view_icons" groups every load of this renderer so that
                    // onClustersChanged can cancel them together.
                    pendingTargets.add(target);
                    ContentApi.getPicasso().load(item.getImage().getImage())
                            .transform(new ResizeTransformation(60, 60))
                            .tag("map_view_icons").into(target);
                }
            }
        }

        @Override
        protected void onBeforeClusterItemRendered(ClusterItem item, MarkerOptions markerOptions) {
            renderItem((MapItem)item, markerOptions);
        }

        /**
         * Draws the cluster at once with up to four tinted placeholders in a grid plus the item
         * count. It then loads the images of the first four items at 20x20 and redraws once every
         * started load has finished.
         */
        @Override
        protected void onBeforeClusterRendered(Cluster cluster, MarkerOptions markerOptions) {
            if (getActivity() != null) {
                final MarkerOptions opts = markerOptions;
                final int index = markerCount;
                opts.title(Integer.toString(markerCount));
                markerCount++;

                // One placeholder per item, capped at four: a cluster of 9 gets 4 and a cluster of
                // 2 gets 2.
                List<Drawable> init = new ArrayList<>(Math.min(4, cluster.getSize()));
                for (Object item : cluster.getItems()) {
                    if (init.size() == 4) {
                        break;
                    } else {
                        Drawable drawable = getResources().getDrawable(R.drawable.ci_icon).mutate();
                        drawable.setColorFilter(getResources().getColor(R.color.ci_primary), PorterDuff.Mode.MULTIPLY);
                        drawable.setBounds(0, 0, imageSize, imageSize);
                        init.add(drawable);
                    }
                }
                StackedDrawable drawable = new StackedDrawable(init);
                drawable.setBounds(0, 0, imageSize, imageSize);
                clusterImageView.setImageDrawable(drawable);
                // The label shows the full cluster size, e.g. "9", even though at most four tiles
                // are drawn.
                opts.icon(BitmapDescriptorFactory.fromBitmap(titleGenerator.makeIcon(String.valueOf(cluster.getSize()))));

                final List<Drawable> drawables = new ArrayList<>(Math.min(4, cluster.getSize()));
                // Each item with an image gets its own target and is counted when its load starts.
                // Every successful bitmap is added to drawables, and the icon is redrawn when the
                // count of pending loads reaches zero.
                final AtomicInteger pending = new AtomicInteger(0);

                class ItemTarget implements Target {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Picasso delivers target callbacks on the main thread, so a plain get and
                        // set is enough for this counter.
                        pending.set(pending.get() - 1);
                        Drawable loaded = new BitmapDrawable(getResources(), bitmap);
                        loaded.setBounds(0, 0, imageSize, imageSize);
                        drawables.add(loaded);
                        // Only the last load to finish redraws. Example: three items with images
                        // set pending to 3; after two successes and one failure it reaches 0, and
                        // the tile is redrawn from the two loaded bitmaps.
                        if (pending.get() == 0) {
                            try {
                                StackedDrawable stackedDrawable = new StackedDrawable(drawables);
                                stackedDrawable.setBounds(0, 0, imageSize, imageSize);
                                clusterImageView.setImageDrawable(stackedDrawable);

                                Bitmap loadedBitmap = titleGenerator.makeIcon(String.valueOf(cluster.getSize()));
                                Marker updated = findMarker(index);
                                if (updated != null) {
                                    updated.setIcon(BitmapDescriptorFactory.fromBitmap(loadedBitmap));
                                } else {
                                    opts.icon(BitmapDescriptorFactory.fromBitmap(loadedBitmap));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable drawable) {
                        // A failed load adds no drawable but still counts down, so one bad image
                        // does not hold back the redraw.
                        pending.set(pending.get() - 1);
                        if (pending.get() == 0) {
                            try {
                                StackedDrawable stackedDrawable = new StackedDrawable(drawables);
                                stackedDrawable.setBounds(0, 0, imageSize, imageSize);
                                clusterImageView.setImageDrawable(stackedDrawable);

                                Bitmap loadedBitmap = titleGenerator.makeIcon(String.valueOf(cluster.getSize()));
                                Marker updated = findMarker(index);
                                if (updated != null) {
                                    updated.setIcon(BitmapDescriptorFactory.fromBitmap(loadedBitmap));
                                } else {
                                    opts.icon(BitmapDescriptorFactory.fromBitmap(loadedBitmap));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {
                        // Do nothing
                    }
                }

                // Walks the first four items again. Items without an image count toward the four
                // but start no load, so if none of them has an image the placeholder icon stays.
                List<ClusterItem> items = new ArrayList<>(Math.min(4, cluster.getSize()));
                for (Object item : cluster.getItems()) {
                    MapItem mapItem = (MapItem)item;
                    Image image = mapItem.getImage();
                    if (items.size() == 4) {
                        break;
                    } else {
                        items.add((ClusterItem)item);
                        if (image != null) {
                            Target target = new ItemTarget();
                            pendingTargets.add(target);
                            pending.incrementAndGet();
                            ContentApi.getPicasso().load(image.getImage())
                                    .transform(new ResizeTransformation(20, 20))
                                    .tag("map_view_icons").into(target);
                        }
                    }
                }
            }
        }

        /**
         * A single item is always drawn as its own marker, never as a cluster of one.
         */
        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            return cluster.getSize() > 1;
        }

        /**
         * A new set of clusters makes earlier loads stale, so the references are dropped and every
         * load with the shared tag is cancelled.
         */
        @Override
        public void onClustersChanged(Set set) {
            super.onClustersChanged(set);
            pendingTargets.clear();
            ContentApi.getPicasso().cancelTag("map_view_icons");
        }
    }

    /**
     * Renderer for app data items with profile pictures
     */
    private class AppClusterRenderer extends DefaultClusterRenderer {
        /**
         * Single app items show their profile image; clusters show only a text label from
         * cluster_marker_title with the count.
         */
        private final IconGenerator iconGenerator = new IconGenerator(getActivity());
        private final IconGenerator titleGenerator = new IconGenerator(getActivity());
        private final ImageView imageView;
        private final int imageSize;
        private int markerCount = 0;
        private List<Target> pendingTargets = new LinkedList<>();

        /**
         * Same setup as in ImageClusterRenderer, but the cluster layout holds no image view, so
         * clusters carry text only.
         */
        public AppClusterRenderer() {
            super(getActivity(), map, clusterManager);

            View multiProfile = getActivity().getLayoutInflater().inflate(R.layout.cluster_marker_title, null);
            titleGenerator.setContentView(multiProfile);

            imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageSize = (int)getResources().getDimension(R.dimen.custom_profile_image);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(imageSize, imageSize));
            int padding = (int)getResources().getDimension(R.dimen.custom_profile_padding);
            imageView.setPadding(padding, padding, padding, padding);
            iconGenerator.setContentView(imageView);
        }

        /**
         * Drops the pending targets and cancels every load tagged "map_view_icons" whenever the
         * clusters are recomputed.
         */
        @Override
        public void onClustersChanged(Set set) {
            super.onClustersChanged(set);
            pendingTargets.clear();
            ContentApi.getPicasso().cancelTag("map_view_icons");
        }

        public Marker findMarker(int index) {
            String title = String.valueOf(index);
            for (Marker m : clusterManager.getMarkerCollection().getMarkers()) {
                if (title.equals(m.getTitle())) {
                    return m;
                }
            }
            for (Marker m : clusterManager.getClusterMarkerCollection().getMarkers()) {
                if (title.equals(m.getTitle())) {
                    return m;
                }
            }
            return null;
        }

        /**
         * Same flow as ImageClusterRenderer.renderItem, but the image is loaded at 50x50.
         */
        protected void renderItem(MapItem item, MarkerOptions markerOptions) {
            if (getActivity() != null) {
                final MarkerOptions opts = markerOptions;
                final int index = markerCount;
                opts.title(Integer.toString(markerCount));
                markerCount++;

                Drawable iconDrawable = getResources().getDrawable(R.drawable.ci_icon).mutate();
                iconDrawable.setColorFilter(getResources().getColor(R.color.ci_primary), PorterDuff.Mode.MULTIPLY);
                imageView.setImageDrawable(iconDrawable);
                opts.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));

                if (item.getImage() != null) {
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            imageView.setImageBitmap(bitmap);
                            Bitmap loadedBitmap = iconGenerator.makeIcon();
                            Marker updated = findMarker(index);
                            if (updated != null) {
                                updated.setIcon(BitmapDescriptorFactory.fromBitmap(loadedBitmap));
                            } else {
                                opts.icon(BitmapDescriptorFactory.fromBitmap(loadedBitmap));
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable drawable) {
                            // Do nothing
                        }

                        @Override
                        public void onPrepareLoad(Drawable drawable) {
                            // Do nothing
                        }
                    };

                    pendingTargets.add(target);
                    ContentApi.getPicasso().load(item.getImage().getImage())
                            .transform(new ResizeTransformation(50, 50))
                            .tag("map_view_icons").into(target);
                }
            }
        }

        @Override
        protected void onBeforeClusterItemRendered(ClusterItem item, MarkerOptions markerOptions) {
            renderItem((MapItem)item, markerOptions);
        }

        /**
         * Cluster markers get a numbered title but capture no index, since no async load updates
         * them.
         */
        @Override
        protected void onBeforeClusterRendered(Cluster cluster, MarkerOptions markerOptions) {
            if (getActivity() != null) {
                final MarkerOptions opts = markerOptions;
                opts.title(Integer.toString(markerCount));
                markerCount++;

                Drawable iconDrawable = getResources().getDrawable(R.drawable.ci_icon).mutate();
                iconDrawable.setColorFilter(getResources().getColor(R.color.ci_primary), PorterDuff.Mode.MULTIPLY);
                imageView.setImageDrawable(iconDrawable);

                final int value = cluster.getSize();
                // When updateClusters dropped items, the count is rounded down to a multiple of 5
                // but not below min(size, 5), and a "+" is added. So 23 gives "20+", 7 gives "5+"
                // and 3 gives "3+".
                if (truncated) {
                    final int modValue = value - (value % 5);
                    final int truncValue = Math.min(cluster.getSize(), 5);
                    opts.icon(BitmapDescriptorFactory.fromBitmap(titleGenerator.makeIcon(Integer.toString(Math.max(truncValue, modValue)) + (truncated ? "+" : ""))));
                } else {
                    // Counts are shown exactly when nothing was dropped.
                    opts.icon(BitmapDescriptorFactory.fromBitmap(titleGenerator.makeIcon(Integer.toString(value) + (truncated ? "+" : ""))));
                }
            }
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            return cluster.getSize() > 1;
        }
    }

    /**
     * Draws a cluster for parking spaces
     */
    private class ParkingClusterRenderer extends DefaultClusterRenderer {
        /**
         * One marker view serves every marker, so each render sets its background and text color
         * before makeIcon.
         */
        private final IconGenerator iconGenerator = new IconGenerator(getActivity());
        private View markerView = getActivity().getLayoutInflater().inflate(R.layout.cluster_marker_parking, null);
        /**
         * amu_text is the id of the text view that IconGenerator fills with the text passed to
         * makeIcon.
         */
        private TextView textView = (TextView)markerView.findViewById(com.google.maps.android.R.id.amu_text);

        public ParkingClusterRenderer() {
            super(getActivity(), map, clusterManager);
            iconGenerator.setContentView(markerView);
        }

        /**
         * Treats every item as wrapping a Venue and colours it by free spaces. Unknown (null)
         * gives a blue "P", 0 gives a red "0", and any other count gives green with the number,
         * e.g. 12 gives "12".
         */
        protected void renderItem(MapItem item, MarkerOptions markerOptions) {
            Bitmap marker;
            // The text is set back to white each time because cluster rendering leaves the shared
            // view's text black.
            textView.setTextColor(Color.WHITE);

            Venue venue = (Venue)item.getItem();
            if (venue.getFreeSpaces() == null) {
                markerView.setBackgroundResource(R.color.parking_indicator_blue);
                marker = iconGenerator.makeIcon("P");
            } else if (venue.getFreeSpaces() == 0) {
                markerView.setBackgroundResource(R.color.parking_indicator_red);
                marker = iconGenerator.makeIcon(venue.getFreeSpaces() + "");
            } else {
                markerView.setBackgroundResource(R.color.parking_indicator_green);
                marker = iconGenerator.makeIcon(venue.getFreeSpaces() + "");
            }
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(marker));
        }

        @Override
        protected void onBeforeClusterItemRendered(ClusterItem clusterItem, MarkerOptions markerOptions) {
            renderItem((MapItem)clusterItem, markerOptions);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster cluster, MarkerOptions markerOptions) {
            // Clusters use black text on white, with the parking_cluster_indicator string
            // formatted with the item count.
            textView.setTextColor(Color.BLACK);
            markerView.setBackgroundResource(R.color.white);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(getString(R.string.parking_cluster_indicator, cluster.getItems().size()))));
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            return cluster.getSize() > 1;
        }
    }

    /**
     * Single item representation for ClusterManager framework
     */
    public class MapItem implements ClusterItem {
        /**
         * Fixed at construction. The same-spot checks compare positions with LatLng.equals, so
         * only exactly equal coordinates count as overlapping.
         */
        private final LatLng position;
        /**
         * A Venue or an AppData; openItem decides how to open it by its type.
         */
        private final Object item;
        private String title;
        private Image image;

        public MapItem(Object item, double lat, double lng, String title, Image image) {
            position = new LatLng(lat, lng);
            this.item = item;
            this.title = title;
            this.image = image;
        }

        public Object getItem() {
            return item;
        }

        /**
         * Items of any other type do nothing when opened.
         */
        public void openItem() {
            if (item instanceof Venue) {
                ViewNavigator.openVenue((Venue)item, getManagerCallbacks(), false);
            } else if (item instanceof AppData) {
                ViewNavigator.openAppData(getAppView(), (AppData)item, getManagerCallbacks(), false);
            }
        }

        public String getTitle() {
            return title;
        }

        public String getSnippet() {
            return null;
        }

        public Image getImage() {
            return image;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }
    }

    /**
     * Adapter for showing nearby cluster items
     */
    private class ClusterItemAdapter extends ArrayAdapter<MapItem> {
        /**
         * Calls the resource-only constructor and adds the items afterwards; getView inflates its
         * own row layout.
         */
        public ClusterItemAdapter(Collection<MapItem> items, Context context, int resource) {
            super(context, resource);
            addAll(items);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Reused rows still hold the previous item's content, so every field is reset before
            // it is filled.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.cluster_marker_listitem, viewGroup, false);
            }

            ImageView labelIcon = (ImageView)view.findViewById(R.id.imgThumbnail);
            TextView firstLine = (TextView)view.findViewById(R.id.txtTitle);
            TextView secondLine = (TextView)view.findViewById(R.id.txtSecondary);

            // Reset the items
            labelIcon.setVisibility(View.INVISIBLE);
            labelIcon.setImageDrawable(null);
            firstLine.setText("");
            secondLine.setText("");

            MapItem item = getItem(position);
            if (StringUtils.isNotEmpty(item.getTitle())) {
                firstLine.setText(item.getTitle());
            }
            // The thumbnail is made visible only when the item has an image whose string is not
            // empty.
            if (item.getImage() != null && StringUtils.isNotEmpty(item.getImage().getImage())) {
                labelIcon.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    /**
     * Show a picker for nearby cluster items
     *
     * Typically called when items overlap and need to be selected separately
     */
    public void showItemPicker(Collection<MapItem> items) {
        // Tapping a row opens the item at that adapter position, in the order the collection was
        // given; Cancel only dismisses the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.mapview_choose_item);

        final ClusterItemAdapter adapter = new ClusterItemAdapter(items, getActivity(), R.layout.cluster_marker_listitem);
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MapItem item = adapter.getItem(which);
                item.openItem();
            }
        });
        alert.show();
    }

    /**
     * Handle a click on a map item
     *
     * If multiple items share the same location, show a picker to select the item.
     */
    public boolean onMapItemClick(MapItem item) {
        // Compares against visibleItems, the list the cluster manager was last given, so only
        // items currently on the map are offered. The tapped item is in that list itself, so a
        // count above 1 means a real overlap.
        List<MapItem> items = new ArrayList<>();
        for (MapItem other : visibleItems) {
            if (item.getPosition().equals(other.getPosition())) {
                items.add(other);
            }
        }

        if (items.size() > 1) {
            // Show a picker to choose a item from the list
            showItemPicker(items);
        } else {
            item.openItem();
        }
        return true;
    }

    /**
     * Update the cluster manager with the new list of venues
     */
    public void reloadItems() {
        // Without a map nothing happens, and onMapReady calls this again. The database read runs
        // on the app executor, while the cluster manager and visibleItems are changed only on the
        // UI thread.
        if (map != null) {
            CityApp.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    SubviewType viewType = getSubviewStyle();
                    // Venue views build their items straight from the database; a venue gets a
                    // marker only when DoubleUtils.isNonZero holds for both of its coordinates.
                    if (viewType == SubviewType.FREE_OCCUPIED || viewType == SubviewType.DEFAULT) {
                        final List<MapItem> items = new ArrayList<>();
                        // Add all venues tied to this view
                        List<Venue> venues = CityApp.getDaoSession().getVenueDao().queryBuilder()
                                .where(VenueDao.Properties.ViewIdentifier.eq(getAppView().getIdentifier()))
                                .list();

                        for (Venue venue : venues) {
                            if (DoubleUtils.isNonZero(venue.getLatitude()) && DoubleUtils.isNonZero(venue.getLongitude())) {
                                MapItem item = new MapItem(venue, venue.getLatitude(), venue.getLongitude(),
                                        venue.getName(), venue.getIcon());
                                items.add(item);
                            }
                        }

                        // If the fragment has been detached in the meantime, the results are
                        // dropped.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Replaced on the UI thread, which reads visibleItems.
                                    clusterManager.clearItems();
                                    visibleItems.clear();
                                    clusterManager.addItems(items);
                                    visibleItems.addAll(items);
                                    clusterManager.cluster();
                                }
                            });
                        }
                    } else if (viewType == SubviewType.APPS) {
                        // Load all app data
                        appData = CityApp.getDaoSession().getAppDataDao().loadAll();
                        // All app data is kept in appData and filtered by region in
                        // updateClusters, which here still runs on the executor thread.
                        updateClusters();
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the cluster items from the app data inside the visible region, at most 200 of them
     */
    private void updateClusters() {
        // Runs from the executor after a reload and on the UI thread after each camera idle; both
        // paths need the map, the stored region and loaded appData.
        if (appData != null && map != null && visibleRegion != null) {
            List<MapItem> items = new LinkedList<>();

            for (AppData offer : appData) {
                if (DoubleUtils.isNonZero(offer.getLatitude()) && DoubleUtils.isNonZero(offer.getLongitude())) {
                    if (visibleRegion.latLngBounds.contains(new LatLng(offer.getLatitude(), offer.getLongitude()))) {
                        items.add(new MapItem(offer, offer.getLatitude(), offer.getLongitude(), offer.getName(), offer.getImage()));
                    }
                }
            }

            // Caps the marker count. With 350 items in view, the list is shuffled, the first 200
            // are kept and truncated is set, so each camera idle shows a new random subset.
            if (items.size() > 200) {
                Collections.shuffle(items);
                items = items.subList(0, 200);
                truncated = true;
            } else {
                truncated = false;
            }

            // Copied into an ArrayList so that the runnable holds a standalone list rather than a
            // subList view of the shuffled list.
            final List<MapItem> finalItems = new ArrayList<>(items);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clusterManager.clearItems();
                        visibleItems.clear();
                        clusterManager.addItems(finalItems);
                        visibleItems.addAll(finalItems);
                        clusterManager.cluster();
                        CityApp.log(visibleItems.size() + " visible items");
                    }
                });
            }
        }
    }

    /**
     * Zoom to a collection of map items
     */
    public void zoomToItems(Collection<MapItem> items) {
        // Needs at least one item, because LatLngBounds.Builder.build throws when it has no
        // points. The padding is 30dp converted to pixels, e.g. 90 px at density 3.
        if (getActivity() != null && items.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (MapItem item : items) {
                builder.include(item.getPosition());
            }
            final LatLngBounds bounds = builder.build();
            final CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, (int)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
            if (getActivity() != null) {
                // Posted to the UI thread so that callers on any thread can use it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        map.animateCamera(update);
                    }
                });
            }
        }
    }

    /**
     * Centers the map on the known location, if any; returns whether the camera was moved
     */
    private boolean moveToLocation() {
        // Uses the first available fix: lastLocation, then the map's own location, then
        // LocationHelper's last known one. With a fix, the camera jumps to zoom 10 without
        // animation and true is returned; otherwise false is returned so callers can fall back.
        if (map != null && getActivity() != null) {
            Location coordinates = (lastLocation != null ? lastLocation : map.getMyLocation());
            if (coordinates == null) {
                coordinates = LocationHelper.getLastKnownLocation(getContext());
            }

            if (coordinates != null) {
                LatLng latLng = new LatLng(coordinates.getLatitude(), coordinates.getLongitude());
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));
                CityApp.log("Zoomed to location");
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the camera to the user's location for app views, otherwise (or without a location) to the city radius
     */
    public void zoomToInitialArea() {
        // Short-circuiting means moveToLocation is tried only for app views; other styles go
        // straight to the city radius.
        if (getSubviewStyle() != SubviewType.APPS || !moveToLocation()) {
            zoomToCityRadius();
        }
    }

    /**
     * Update the map viewport based on database arguments
     */
    public void zoomToCityRadius() {
        // Uses the app view's zoomlevel as a radius in meters, as SphericalUtil.computeOffset
        // expects, and defaults to 10000. Points that far north, east, south and west of the
        // centre bound the camera, so a radius of 10000 frames about a 20 km square.
        if (map != null && getActivity() != null) {
            AppView view = getAppView();

            // Both coordinates must be set; otherwise the camera stays where it is and only a log
            // line is written.
            if (view.getLatitude() != null && view.getLongitude() != null) {
                LatLng position = new LatLng(view.getLatitude(), view.getLongitude());
                double radius = view.getZoomlevel() != null ? view.getZoomlevel() : 10000.0;
                LatLngBounds bounds = new LatLngBounds.Builder()
                        .include(SphericalUtil.computeOffset(position, radius, 0))
                        .include(SphericalUtil.computeOffset(position, radius, 90))
                        .include(SphericalUtil.computeOffset(position, radius, 180))
                        .include(SphericalUtil.computeOffset(position, radius, 270))
                        .build();

                Circle circle = map.addCircle(new CircleOptions()
                                .center(new LatLng(view.getLatitude(), view.getLongitude()))
                                .radius(view.getZoomlevel() != null ? view.getZoomlevel() : 10000.0)
                                .strokeColor(Color.RED));
                // Padding 0 lets the bounds reach the edges of the map.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                CityApp.log("Zoomed to cityradius");
                circle.remove();
            } else {
                CityApp.log("Invalid location given for map subtype");
            }
        } else {
            CityApp.log("Failed to zoom to city radius");
        }
    }
}
