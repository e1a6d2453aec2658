/*
 * Shows the active, supported child views of one app view as a list or grid, with ad groups mixed
 * in at their positions, above a radio player bar. onCreateView loads the parent by the id from
 * newInstance's arguments, queries, filters and sorts its children, passes them to
 * playFirstAvailable, then builds a combined item list that ViewsAdapter renders in a layout
 * chosen by the parent's subview style. Each bound row carries its item as a tag and uses the
 * fragment as click listener, so onClick either drives playback or opens the tapped view through
 * ViewNavigator. updatePlayerBar redraws the play button, spinner and waveform from the player's
 * current state.
 */
package com.evlalin.steden.ui.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AdGroup;
import com.evlalin.steden.data.AdGroupDao;
import com.evlalin.steden.data.AdGroupViewLink;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.AppViewDao;
import com.evlalin.steden.ui.adapter.AdGroupViewHolder;
import com.evlalin.steden.ui.widget.FrontButtonView;
import com.evlalin.steden.ui.widget.WaveformView;
import com.evlalin.steden.util.AdGroupHelper;
import com.evlalin.steden.util.Analytics;
import com.evlalin.steden.util.ColorStates;
import com.evlalin.steden.util.DisplayUtils;
import com.evlalin.steden.util.DraweeUtils;
import com.evlalin.steden.util.ListFilter;
import com.evlalin.steden.util.StringUtils;
import com.evlalin.steden.util.ViewNavigator;
import com.evlalin.steden.util.ViewType;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ViewsViewFragment extends BaseRadioFragment implements View.OnClickListener, AdGroupViewHolder.ViewClickListener {
    @Bind(R.id.list)
    protected RecyclerView list;

    @Bind(R.id.radio_holder)
    protected LinearLayout radioHolder;
    @Bind(R.id.radio_waveform)
    protected WaveformView waveformView;
    @Bind(R.id.btnPlayPause)
    protected ImageButton playPause;
    @Bind(R.id.radio_title)
    protected TextView radioTitle;
    @Bind(R.id.loadingIndicator)
    protected ProgressBar loadingIndicator;

    private ViewsAdapter adapter;

    /**
     * The id travels in the arguments bundle under the key that onCreateView reads back.
     */
    public static ViewsViewFragment newInstance(long appViewId) {
        ViewsViewFragment fragment = new ViewsViewFragment();
        Bundle args = new Bundle();
        args.putLong("appViewId", appViewId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The bar is always made visible. With no player the button shows play, the spinner hides and
     * the waveform keeps whatever state it had; otherwise any state other than READY or IDLE
     * counts as loading, e.g. BUFFERING with playWhenReady set gives the pause icon, a visible
     * spinner and a still waveform, which oscillates only when not loading and playWhenReady is
     * set.
     */
    @Override
    protected void updatePlayerBar() {
        radioHolder.setVisibility(View.VISIBLE);

        SimpleExoPlayer player = getPlayer();
        if (player == null) {
            playPause.setImageResource(R.drawable.icon_play);
            loadingIndicator.setVisibility(View.GONE);
        } else {
            boolean isLoading = player.getPlaybackState() != ExoPlayer.STATE_READY
                    && player.getPlaybackState() != ExoPlayer.STATE_IDLE;
            waveformView.setOscillating(!isLoading && player.getPlayWhenReady());
            if (player.getPlayWhenReady()) {
                playPause.setImageResource(R.drawable.icon_pause);
            } else {
                playPause.setImageResource(R.drawable.icon_play);
            }

            if (isLoading) {
                loadingIndicator.setVisibility(View.VISIBLE);
            } else {
                loadingIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void handleError(ExoPlaybackException e) {

    }

    @Override
    public void onViewClick(AppView appView) {
        // Ad group rows report clicks here through AdGroupViewHolder, which is given this fragment
        // as its listener; these open the view directly, without the stream check that onClick
        // applies.
        ViewNavigator.openAppView(appView, getManagerCallbacks(), false);
    }

    /**
     * Views missing a default order compare equal to everything, so they keep no fixed place
     * relative to ordered ones.
     */
    public void sortByDefaultOrder(List<AppView> views) {
        Collections.sort(views, new Comparator<AppView>() {
            @Override
            public int compare(AppView a, AppView b) {
                if (b.getDefaultOrder() != null && a.getDefaultOrder() != null) {
                    return a.getDefaultOrder().compareTo(b.getDefaultOrder());
                }
                return 0;
            }
        });
    }

    /**
     * A tap on the play button first tries startPlaybackDirect on this fragment's own view; only
     * when that returns false is the existing player toggled between playing and paused. The bar
     * is redrawn right away in both cases.
     */
    public void onClick(View v) {
        if (v.equals(playPause)) {
            if (!startPlaybackDirect(getAppView())) {
                SimpleExoPlayer p = getPlayer();
                if (p != null) {
                    p.setPlayWhenReady(!p.getPlayWhenReady());
                }
            }
            updatePlayerBar();
        } else {
            // Rows carry their item as the tag; ad group rows carry an AdGroup, which this branch
            // ignores because it acts on AppView tags only.
            Object tag = v.getTag();
            if (tag instanceof AppView) {
                AppView view = (AppView) tag;
                ViewType viewType = ViewType.parseViewType(view.getViewType());
                // A stream child of a VIEWS parent with stream subviews plays in place instead of
                // opening; the current player is released first so the new stream replaces it
                // rather than running alongside it.
                if (viewType == ViewType.STREAM
                        && getViewStyle() == ViewType.VIEWS
                        && getSubviewStyle() == ViewType.SubviewType.STREAM) {
                    releasePlayer();
                    startPlaybackDirect(view);
                } else {
                    ViewNavigator.openAppView(view, getManagerCallbacks(), false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_views_view, container, false);
        ButterKnife.bind(this, view);

        // -1 is used when the argument is absent.
        long viewId = getArguments().getLong("appViewId", -1);

        setAppView(CityApp.getDaoSession().getAppViewDao().load(viewId));

        // Load the active child views of this view.
        List<AppView> views = CityApp.getDaoSession().getAppViewDao().queryBuilder()
                .where(AppViewDao.Properties.IsChildViewOf.eq(getAppView().getIdentifier()))
                .where(AppViewDao.Properties.ViewIsActive.eq(true))
                .orderAsc(AppViewDao.Properties.DefaultOrder)
                .list();

        ListFilter.filter(views, new ListFilter.Filter<AppView>() {
            @Override
            public boolean remove(AppView object) {
                // Remove unsupported views and views that are linked from an ad group.

                boolean unsupported = !ViewType.isSupportedView(object);
                boolean hosted = AdGroupHelper.hasViewLink(object.getIdentifier());

                return unsupported || hosted;
            }
        });

        // Re-sorted in memory after filtering, then handed to playFirstAvailable before any ad
        // groups are mixed in, so only child views are candidates for playback.
        sortByDefaultOrder(views);
        playFirstAvailable(views);

        // A separate LinkedList holds views plus ad groups, so inserts and removals here leave
        // views as it is for the emptiness check further down.
        List<Object> items = new LinkedList<>(views);

        AppView parent = getAppView();
        if (parent != null) {
            List<AdGroup> groups = CityApp.getDaoSession().getAdGroupDao().queryBuilder()
                    .where(AdGroupDao.Properties.ParentIdentifier.eq(parent.getIdentifier()))
                    .list();

            // Groups are put in ascending position order before insertGroupsByPosition places them
            // among the views.
            Collections.sort(groups, new Comparator<AdGroup>() {
                @Override
                public int compare(AdGroup a, AdGroup b) {
                    return a.getPosition().compareTo(b.getPosition());
                }
            });

            AdGroupHelper.insertGroupsByPosition(items, groups);

            // Any child view whose identifier matches a view link of any group is dropped from the
            // items, so a view reachable through an ad group is not also listed on its own; each
            // link rescans the whole item list.
            for (AdGroup group : groups) {
                for (AdGroupViewLink link : group.getViewLinks()) {
                    Iterator<Object> iterator = items.iterator();
                    while (iterator.hasNext()) {
                        Object object = iterator.next();
                        if (object instanceof AppView) {
                            AppView v = (AppView) object;
                            if (v.getIdentifier().equals(link.getViewIdentifier())) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
        }

        adapter = new ViewsAdapter();
        adapter.setItems(items);

        // Stream subviews lay out in a three-column grid; every other style is a vertical list.
        if (getSubviewStyle() == ViewType.SubviewType.STREAM) {
            list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        } else {
            list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }

        list.setAdapter(adapter);

        // Only non-default styles tint the list background with the parent's tint colour.
        if (getSubviewStyle() != ViewType.SubviewType.DEFAULT) {
            list.setBackgroundColor(Color.parseColor(getAppView().getTintColor()));
        }

        // The info overlay is styled and filled every time but stays hidden unless no child views
        // survive the filter and the info text is non-empty; ad groups in the items do not count
        // toward that check.
        infotextOverlay.setBackgroundColor(Color.parseColor(getAppView().getTintColor()));
        infoText.setTextColor(Color.parseColor(getAppView().getTitleColor()));
        infoText.setText(getAppView().getInfoText());
        infotextOverlay.setVisibility(View.GONE);

        if ((views == null || views.isEmpty()) && StringUtils.isNotEmpty(getAppView().getInfoText())) {
            infotextOverlay.setVisibility(View.VISIBLE);
            playVideo(getAppView().getInfoYoutubeId());
        }

        playPause.setOnClickListener(this);
        // Tints the spinner white; SRC_IN keeps the drawable's shape and replaces its colour.
        loadingIndicator.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records a screen view on every start, including when the user returns to this fragment.
        Analytics.trackScreen(getContext(), getDisplayTitle());
    }

    /**
     * One holder class serves the stream image layout, the FrontButtonView built in code and the
     * plain child row, which need not contain every id, so all three fields are optional and may
     * stay null.
     */
    public class ViewsViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.image) @Nullable
        public SimpleDraweeView image;
        @Bind(R.id.title) @Nullable
        public TextView title;
        @Bind(R.id.subtitle) @Nullable
        public TextView subtitle;

        public ViewsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holds child views and ad groups in one list; onCreateView fills it once, and the adapter
     * keeps the given list by reference.
     */
    public class ViewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Object> items = new LinkedList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks an AdGroup and 0 everything else, including the null that getItem
            // returns for an out-of-range position.
            return getItem(position) instanceof AdGroup ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;

            // Ad groups get their own holder in every style; in stream style the other items get the stream layout.
            if (viewType == 1) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.listitem_adgroup, parent, false);
                holder = new AdGroupViewHolder(view, ViewsViewFragment.this);
            } else if (getSubviewStyle() == ViewType.SubviewType.STREAM) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_radio_stream_image, parent, false);
                holder = new ViewsViewHolder(view);
            } else {
                View view;

                if (getSubviewStyle() == ViewType.SubviewType.IMAGE) {
                    int padding = DisplayUtils.dpToPx(getContext(), 3);

                    view = new FrontButtonView(getContext());
                    view.setPadding(padding, padding, padding, padding);
                    view.setBackgroundDrawable(ColorStates.createStateDrawable(
                            Color.parseColor(getAppView().getTintColor()),
                            Color.parseColor(getAppView().getTitleColor())));
                } else {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_child_view, parent, false);
                    view.setBackgroundColor(Color.WHITE);
                }

                holder = new ViewsViewHolder(view);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object item = getItem(position);
            // The tag and the fragment-wide listener are what onClick uses to find the tapped
            // item.
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(ViewsViewFragment.this);

            if (item instanceof AdGroup) {
                ((AdGroupViewHolder) holder).bindAdGroup(getContext(), getItem(position));
            } else if (item instanceof AppView) {
                ViewsViewHolder viewHolder = (ViewsViewHolder) holder;

                // Stream cells prefer the view image, then the icon; only when both are null is
                // the image cleared and the name shown. The title is blanked first because a
                // recycled holder still holds the text of an earlier item.
                if (getSubviewStyle() == ViewType.SubviewType.STREAM) {
                    AppView av = (AppView) item;
                    if (viewHolder.title != null) {
                        viewHolder.title.setText("");
                    }

                    if (av.getViewImage() != null) {
                        if (viewHolder.image != null) {
                            viewHolder.image.setImageURI(av.getViewImage());
                        }
                    } else if (av.getIcon() != null) {
                        if (viewHolder.image != null) {
                            viewHolder.image.setImageURI(av.getIcon());
                        }
                    } else {
                        if (viewHolder.image != null) {
                            DraweeUtils.clearImage(viewHolder.image);
                        }
                        if (viewHolder.title != null) {
                            viewHolder.title.setText(av.getName());
                        }
                    }
                } else if (viewHolder.itemView instanceof FrontButtonView) {
                    FrontButtonView button = (FrontButtonView) viewHolder.itemView;
                    button.setAppView((AppView) getItem(position), true);
                    button.setColumnSpan(4);
                } else {
                    AppView view = (AppView) getItem(position);
                    viewHolder.title.setText(view.getName());
                    viewHolder.subtitle.setText(view.getSubtitle());

                    // Default style uses black for both states; other styles build the state list
                    // from the parent's title colour and tint colour.
                    if (getSubviewStyle() == ViewType.SubviewType.DEFAULT) {
                        viewHolder.title.setTextColor(ColorStates.createColorStateList(Color.BLACK, Color.BLACK));
                        viewHolder.subtitle.setTextColor(ColorStates.createColorStateList(Color.BLACK, Color.BLACK));
                    } else {
                        viewHolder.title.setTextColor(ColorStates.createColorStateList(
                                Color.parseColor(getAppView().getTitleColor()),
                                Color.parseColor(getAppView().getTintColor())));
                        viewHolder.subtitle.setTextColor(ColorStates.createColorStateList(
                                Color.parseColor(getAppView().getTitleColor()),
                                Color.parseColor(getAppView().getTintColor())));
                    }

                    // The icon is loaded at 50dp square, and the image is hidden when there is
                    // none, so a recycled row never shows an earlier item's icon.
                    if (StringUtils.isNotEmpty(view.getIcon())) {
                        DraweeUtils.loadUrlImage(viewHolder.image, view.getIcon(),
                                DisplayUtils.dpToPx(CityApp.getAppContext(), 50),
                                DisplayUtils.dpToPx(CityApp.getAppContext(), 50));
                        viewHolder.image.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.image.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * onCreateView calls this before attaching the adapter, so the first layout already sees
         * the items without a change notification.
         */
        public void setItems(List<Object> items) {
            this.items = items;
        }

        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            if (position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }
    }
}
