/*
 * Loads the home views from the database into views, which the TileAdapter and the grid's span
 * lookup both read, and reloads them when a config, city or language event arrives on the event
 * bus. Alerts also arrive as bus events and fill the banner text view above the grid. onCreateView
 * must create alertText before showAlert is called, and it registers on the bus there;
 * onDestroyView unregisters. Tapping the banner opens the alert's website, and tapping a tile
 * opens the tile's AppView through ViewNavigator.
 */
package com.evlalin.steden.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.api.AppEvent;
import com.evlalin.steden.api.dto.schema.AlertDto;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.AppViewDao;
import com.evlalin.steden.ui.widget.FrontButtonView;
import com.evlalin.steden.util.Analytics;
import com.evlalin.steden.util.DisplayUtils;
import com.evlalin.steden.util.StringUtils;
import com.evlalin.steden.util.ViewNavigator;
import com.evlalin.steden.util.ViewType;

import java.util.ArrayList;
import java.util.List;

/**
 * The front screen: one tile per active top-level view marked for the home, in default order, on
 * a four-column grid (important views span the whole row, small views one column, others half),
 * with the current alert above the tiles.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Spans are derived from this value: 4 for a full row, 2 for half, 1 for a small view.
     */
    private static final int COLUMNS = 4;

    private TextView alertText;
    private AlertDto alert;

    /**
     * Shared by the adapter's count and bind and by the span lookup; only loadViews changes it,
     * and notifyDataSetChanged follows, so the grid and the list stay in step.
     */
    private final List<AppView> views = new ArrayList<>();
    private final TileAdapter adapter = new TileAdapter();

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * The important flag wins over the small flag, so a view with both set gets 4. A null flag
     * counts as false through Boolean.TRUE.equals. Four small views fit one row, and two ordinary
     * ones.
     */
    private static int getColumnSpan(AppView view) {
        if (Boolean.TRUE.equals(view.getImportantView())) {
            return COLUMNS;
        }
        return Boolean.TRUE.equals(view.getSmallView()) ? 1 : COLUMNS / 2;
    }

    private void loadViews() {
        // The two where conditions are ANDed with the whereOr group: active, with no parent view,
        // and either default on home or only on home, sorted by DefaultOrder.
        List<AppView> homeViews = CityApp.getDaoSession().getAppViewDao().queryBuilder()
                .where(AppViewDao.Properties.ViewIsActive.eq(true))
                .where(AppViewDao.Properties.IsChildViewOf.isNull())
                .whereOr(AppViewDao.Properties.DefaultOnHome.eq(true), AppViewDao.Properties.OnlyOnHome.eq(true))
                .orderAsc(AppViewDao.Properties.DefaultOrder)
                .list();
        views.clear();
        for (AppView view : homeViews) {
            // Views of unsupported types are dropped after the query; the remaining ones keep
            // their order.
            if (ViewType.isSupportedView(view)) {
                views.add(view);
            }
        }
        // Rebinds every tile, since the whole list has been replaced.
        adapter.notifyDataSetChanged();
    }

    /**
     * A null alert hides the banner.
     */
    private void showAlert(AlertDto alertDto) {
        // Stored even when null, so a recreated view shows the last alert again and onClick reads
        // the current website.
        alert = alertDto;
        if (alertDto == null) {
            alertText.setVisibility(View.GONE);
            return;
        }
        String text = "";
        // The label is only included when a website is set, the same condition onClick checks
        // before opening it.
        for (String part : new String[]{alertDto.getTitle(), alertDto.getText(),
                StringUtils.isNotEmpty(alertDto.getWebsite()) ? alertDto.getLabel() : null}) {
            if (StringUtils.isNotEmpty(part)) {
                // Joins the non-empty parts with newlines; for example, title "Storm" and text
                // "Stay inside" with no website give "Storm\nStay inside".
                text += (text.length() > 0 ? "\n" : "") + part;
            }
        }
        alertText.setText(text);
        // An alert whose parts are all empty still hides the banner.
        alertText.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onApiNotification(AppEvent event) {
        if (event.getType() == AppEvent.EventType.ALERT_UPDATE) {
            // The payload is cast to AlertDto, so ALERT_UPDATE must carry an AlertDto or null;
            // null hides the banner.
            showAlert((AlertDto) event.getPayload());
        } else if (event.getType() == AppEvent.EventType.CONFIG_UPDATED
                || event.getType() == AppEvent.EventType.CITY_CHOSEN
                || event.getType() == AppEvent.EventType.LANGUAGE_UPDATE) {
            // Any other event type is ignored here.
            loadViews();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == alertText) {
            if (alert != null && StringUtils.isNotEmpty(alert.getWebsite())) {
                // The website is handed as a URI to whichever app handles ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(alert.getWebsite())));
            }
        } else if (v instanceof FrontButtonView && ((FrontButtonView) v).getAppView() != null) {
            // Tiles that have no AppView bound do nothing when tapped.
            ViewNavigator.openAppView(((FrontButtonView) v).getAppView(), getManagerCallbacks(), true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        int padding = DisplayUtils.dpToPx(getContext(), 10.0F);
        alertText = new TextView(getContext());
        alertText.setPadding(padding, padding, padding, padding);
        alertText.setBackgroundColor(Color.DKGRAY);
        alertText.setTextColor(Color.WHITE);
        alertText.setOnClickListener(this);
        root.addView(alertText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The alert field outlives the view, so an alert received before this view was rebuilt is
        // shown again.
        showAlert(alert);

        RecyclerView list = new RecyclerView(getContext());
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), COLUMNS);
        // Reads the same list as the adapter, so a position is valid here only while that list and
        // the adapter agree.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getColumnSpan(views.get(position));
            }
        });
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        // Zero height with weight 1 gives the grid all the space left below the banner.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));

        setColors("#FFFFFF", "#000000");
        // Registered while the view exists, like the other fragments.
        CityApp.getEventBus().register(this);
        // Initial load; later reloads come only from the bus events above.
        loadViews();

        return root;
    }

    @Override
    public void onDestroyView() {
        // Mirrors the register call in onCreateView, so no event reaches showAlert once alertText
        // belongs to a destroyed view.
        CityApp.getEventBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen is tracked each time the fragment becomes visible, not only when it is first
        // created.
        Analytics.trackScreen(getContext(), getDisplayTitle());
    }

    private class TileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return views.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The listener is set once when the tile is created; onClick finds the target through
            // the tile's bound AppView, so rebinding needs no new listener.
            FrontButtonView tile = new FrontButtonView(getContext());
            tile.setOnClickListener(HomeFragment.this);
            return new RecyclerView.ViewHolder(tile) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FrontButtonView tile = (FrontButtonView) holder.itemView;
            AppView view = views.get(position);
            // The tile gets the same span that the grid layout uses for this position.
            tile.setColumnSpan(getColumnSpan(view));
            tile.setAppView(view);
        }
    }
}
