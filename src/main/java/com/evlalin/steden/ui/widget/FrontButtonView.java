/*
 * Renders one front-screen tile for an AppView: a title over either a tinted background with a
 * small icon or a full image, plus an optional subtitle ticker. setAppView stops the ticker and
 * clears every child view, then picks the style. For the VANDAAG type with titles shown, it fills
 * tickerItems with today's items minus Match entries and starts a main-looper loop that
 * cross-fades the subtitle to the next item every five seconds. onMeasure derives the height from
 * the width and column span, and re-posts the image loader when the size changes. While attached,
 * the tile listens on the app event bus and rebuilds its ticker when its own AppView is re-parsed.
 */
package com.evlalin.steden.ui.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;
import com.cityinformation.grancanaria.android.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.api.AppEvent;
import com.evlalin.steden.api.ViewDataUtils;
import com.evlalin.steden.data.AgendaItem;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.Match;
import com.evlalin.steden.data.NewsItem;
import com.evlalin.steden.data.Vacature;
import com.evlalin.steden.util.DisplayUtils;
import com.evlalin.steden.util.ListFilter;
import com.evlalin.steden.util.StringUtils;
import com.evlalin.steden.util.ViewType;

import java.util.LinkedList;
import java.util.List;

public class FrontButtonView extends FrameLayout {
    private AutoResizeTextView title;
    private AutoResizeTextView subtitle;
    private SimpleDraweeView background;
    private SimpleDraweeView icon;
    private LinearLayout titleHolder;
    private AppView appView;
    private Runnable imageSetter;
    /**
     * Chooses the height rule in onMeasure and the square-image case in the image loader; any
     * value other than 1 or 2, including this default of 4, gives the wide 0.375 aspect.
     */
    private int columnSpan = 4;

    private View holder = null;

    /**
     * Items the ticker shows in turn. setAppView and onApiNotification replace the whole list, and
     * updateTimerRunnable reads it by index.
     */
    private List<Object> tickerItems = new LinkedList<Object>();
    /**
     * Index of the next item to show. It is not reset when the list is replaced, so the runnable
     * wraps it back to 0 once it reaches or passes the new size.
     */
    private int currentTickerItem = 0;

    /**
     * Each run shows one item and then reposts itself, so one pending copy keeps the loop alive.
     * Every place that posts it first calls removeCallbacks, which keeps only one loop running.
     */
    private Runnable updateTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // With items [A, B], runs show A, B, A, and so on: after B the index becomes 2, and it
            // is wrapped here before the next read.
            if (currentTickerItem >= tickerItems.size()) {
                currentTickerItem = 0;
            }
            // An empty list keeps the loop alive without changing the subtitle.
            if (!tickerItems.isEmpty()) {
                setTickerItem(tickerItems.get(currentTickerItem));
            }
            currentTickerItem++;
            tickerHandler.postDelayed(this, TICKER_UPDATE_TIME);
        }
    };
    /**
     * Bound to the main looper, so ticker runs and the animators they start happen on the UI
     * thread.
     */
    private Handler tickerHandler = new Handler(Looper.getMainLooper());
    /**
     * Five seconds between items, which leaves room for the 300 ms fade-out plus the 300 ms
     * fade-in.
     */
    private static int TICKER_UPDATE_TIME = 5000;

    public FrontButtonView(Context context) {
        super(context);
        initView(context, null);
    }

    public FrontButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FrontButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        int margin = DisplayUtils.dpToPx(context, 3.0F);
        // With attachToRoot true, inflate returns this view itself, so the padding, layout params
        // and background later set on holder apply to the tile.
        holder = LayoutInflater.from(context).inflate(R.layout.widget_front_button, this, true);
        AbsListView.LayoutParams params =
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        // Every tile gets a 3 dp inset on each side, converted to pixels here.
        holder.setPadding(margin, margin, margin, margin);
        holder.setLayoutParams(params);

        title = (AutoResizeTextView) holder.findViewById(R.id.title);
        subtitle = (AutoResizeTextView) holder.findViewById(R.id.subtitle);
        background = (SimpleDraweeView) holder.findViewById(R.id.background);
        titleHolder = (LinearLayout) holder.findViewById(R.id.title_holder);
        // Both image views start hidden; setAppView shows only the one the chosen style needs.
        background.setVisibility(GONE);
        icon = (SimpleDraweeView) holder.findViewById(R.id.icon);
        icon.setVisibility(GONE);

        title.setTextColor(Color.WHITE);

        // Drawee fades use the same 300 ms as the subtitle cross-fade.
        background.getHierarchy().setFadeDuration(ANIMATION_TIME);
        icon.getHierarchy().setFadeDuration(ANIMATION_TIME);
    }

    private static final int ANIMATION_TIME = 300;

    /**
     * Cross-fades the subtitle to tickerItem: alpha runs from 255 to 0 over 300 ms, the text is
     * swapped once alpha reaches zero, then a second animator runs from 0 to 255 over another 300
     * ms.
     */
    private void setTickerItem(final Object tickerItem) {
        final ValueAnimator fadeOut = ValueAnimator.ofInt(255, 0);
        fadeOut.setDuration(ANIMATION_TIME);
        fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Makes sure the text swap and fade-in start once, even if an update reports 0 more
            // than once.
            boolean hasStartedFadeIn = false;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Converts the animated 0..255 int to the 0..1 float that setAlpha expects; for
                // example, 128 gives about 0.5.
                float alphaF = ((Integer) animation.getAnimatedValue()).intValue() / 255.0f;
                subtitle.setAlpha(alphaF);
                if (alphaF <= 0.0f && !hasStartedFadeIn) {
                    hasStartedFadeIn = true;
                    // next animation
                    if (tickerItem instanceof NewsItem) {
                        subtitle.setText(((NewsItem) tickerItem).getTitle());
                    } else if (tickerItem instanceof AgendaItem) {
                        subtitle.setText(((AgendaItem) tickerItem).getTitle());
                    } else if (tickerItem instanceof Vacature) {
                        subtitle.setText(((Vacature) tickerItem).getTitle());
                    }

                    ValueAnimator fadeIn = ValueAnimator.ofInt(0, 255);
                    fadeIn.setDuration(ANIMATION_TIME);
                    fadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float alphaF = ((Integer) animation.getAnimatedValue()).intValue() / 255.0f;
                            subtitle.setAlpha(alphaF);
                        }
                    });
                    fadeIn.start();
                }
            }
        });
        fadeOut.start();
    }

    public AppView getAppView() {
        return appView;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public void hideTitles() {
        titleHolder.setVisibility(GONE);
    }

    @Subscribe
    public void onApiNotification(AppEvent event) {
        // Only reacts to a re-parse of this tile's own view; the ticker list is rebuilt and the
        // ticker restarted on it where the bind code runs one.
        if (appView != null && event.getType() == AppEvent.EventType.VIEW_PARSED && appView.equals(event.getPayload())) {
            appView.resetTodaySubViewRelations();
            tickerItems = ViewDataUtils.collectTodayItems(appView.getTodaySubViewRelations());
            // The result of ListFilter.filter is not used, so Match items are removed from
            // tickerItems itself.
            ListFilter.filter(tickerItems, new ListFilter.Filter<Object>() {
                @Override
                public boolean remove(Object item) {
                    return item instanceof Match;
                }
            });
            tickerHandler.removeCallbacks(updateTimerRunnable);
            // An empty result hides the subtitle. A non-empty one restarts the ticker only for a
            // VANDAAG view with titles shown; otherwise the ticker stays stopped and the subtitle
            // visibility is left unchanged.
            if (tickerItems.isEmpty()) {
                subtitle.setVisibility(GONE);
            } else if (ViewType.parseViewType(appView.getViewType()) == ViewType.VANDAAG && appView.getShowTitle()) {
                subtitle.setVisibility(VISIBLE);
                tickerHandler.post(updateTimerRunnable);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows the window lifetime, so a detached tile gets no bus events.
        CityApp.getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping the ticker here ends the self-reposting loop, which would otherwise keep
        // posting to the main handler while the view is detached.
        tickerHandler.removeCallbacks(updateTimerRunnable);
        CityApp.getEventBus().unregister(this);
    }

    /**
     * Size recorded by the last onMeasure that found an image loader; -1 means not yet measured,
     * and the loader skips loading then.
     */
    private int lastKnownWidth = -1;
    private int lastKnownHeight = -1;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Heights for a width of 400 px: span 1 gives 400 (square), span 2 gives 300 (0.75), and
        // any other span gives 150 (0.375). The span 2 case is applied on the next line and
        // overrides the value computed here.
        int height = columnSpan == 1 ? measuredWidth : (int) (measuredWidth * 0.375);
        // EXACTLY forces this height whatever the parent offered.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(columnSpan == 2 ? (int) (measuredWidth * 0.75) : height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-posts only when the size differs from the last load, so repeated measure passes at
        // one size do not reload the image.
        if (imageSetter != null && (getMeasuredHeight() != lastKnownHeight || getMeasuredWidth() != lastKnownWidth)) {
            lastKnownHeight = getMeasuredHeight();
            lastKnownWidth = getMeasuredWidth();
            if (lastKnownWidth > 0 && lastKnownHeight > 0) {
                // Removing first leaves at most one loader pending from this path.
                removeCallbacks(imageSetter);
                post(imageSetter);
            }
        }
    }

    public void setAppView(AppView appView) {
        setAppView(appView, false);
    }

    /**
     * preferIcon forces the image style and fills it with the icon URL instead of the view image.
     */
    public void setAppView(AppView appView, boolean preferIcon) {
        // Stops the ticker and clears every child first, so nothing from an earlier binding stays
        // visible when the new AppView, or null, is applied.
        tickerHandler.removeCallbacks(updateTimerRunnable);
        subtitle.setVisibility(GONE);
        this.appView = appView;

        titleHolder.setVisibility(VISIBLE);
        holder.setBackgroundColor(Color.TRANSPARENT);
        titleHolder.setBackgroundDrawable(null);

        background.setImageDrawable(null);
        background.setVisibility(GONE);
        icon.setImageDrawable(null);
        icon.setVisibility(GONE);
        title.setText("");
        subtitle.setText("");

        if (appView != null) {
            // Drops any loader still queued for the previous AppView; a new one is built only for
            // the image style.
            removeCallbacks(imageSetter);
            imageSetter = null;

            if( appView.getShowTitle() ) {
                title.setText(appView.getName());
            }
            ViewType viewType = ViewType.parseViewType(appView.getViewType());
            // The icon style applies when there is no view image and preferIcon is false. If the
            // icon is also empty, only the title shows on a transparent background.
            if (!StringUtils.isNotEmpty(this.appView.getViewImage()) && !preferIcon) {
                if (StringUtils.isNotEmpty(this.appView.getIcon())) {
                    titleHolder.setBackgroundDrawable(null);
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so the tint and title colours must be valid colour strings here.
                    holder.setBackgroundColor(Color.parseColor(appView.getTintColor()));
                    title.setTextColor(Color.parseColor(appView.getTitleColor()));
                    subtitle.setTextColor(Color.parseColor(appView.getTitleColor()));
                    // Tinting the icon with the title colour gives the icon and the text one
                    // colour.
                    icon.setColorFilter(Color.parseColor(appView.getTitleColor()));
                    // The icon is decoded no larger than 40 dp square, rather than at its source
                    // size.
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(this.appView.getIcon()))
                            .setResizeOptions(new ResizeOptions(DisplayUtils.dpToPx(getContext(), 40.0F), DisplayUtils.dpToPx(getContext(), 40.0F)))
                            .build();
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(icon.getController())
                            .setImageRequest(request)
                            .build();
                    icon.setController(controller);
                    icon.setVisibility(VISIBLE);
                }
            } else {
                if( appView.getShowTitle() ) {
                    // A dark gradient sits behind the white title only when the title is shown.
                    titleHolder.setBackgroundResource(R.drawable.black_gradient_vertical_up_fade);
                } else {
                    titleHolder.setBackgroundDrawable(null);
                }
                holder.setBackgroundColor(Color.TRANSPARENT);

                title.setTextColor(Color.WHITE);
                subtitle.setTextColor(Color.WHITE);

                // For VANDAAG the background view stays hidden, although the loader below still
                // sets its image.
                if (viewType != ViewType.VANDAAG) {
                    background.setVisibility(VISIBLE);
                }

                final String imageUrl = preferIcon ? appView.getIcon() : this.appView.getViewImage();

                imageSetter = new Runnable() {
                    @Override
                    public void run() {
                        // Before the first measure both sizes are -1, so this call does nothing;
                        // the post from onMeasure loads the image once a size is known.
                        if (lastKnownWidth > 0 || lastKnownHeight > 0) {
                            // scale the decoded image size down on high-density screens
                            float widthMultiplier = Math.max(0.5f, Math.min(180f / getResources().getDisplayMetrics().densityDpi, 1.0f));
                            // The multiplier is 180/dpi clamped to 0.5..1. At 160 dpi it is 1.0,
                            // at 320 dpi 0.5625 and at 480 dpi 0.5, so a tile 1080 px wide at 480
                            // dpi decodes 540 px wide.
                            int width = (int) (lastKnownWidth * widthMultiplier);
                            // Span 1 tiles are square, so the scaled width also serves as the
                            // height.
                            int height = columnSpan == 1 ? width : (int) (lastKnownHeight * widthMultiplier);

                            if (imageUrl != null) {
                                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                                        .setResizeOptions(new ResizeOptions(width, height)).build();
                                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                        .setOldController(background.getController())
                                        .setImageRequest(request)
                                        .build();
                                background.setController(controller);
                            } else {
                                background.setImageURI("");
                            }
                        }
                    }
                };

                // Runs once now: if the view was already measured, this loads the image at once;
                // otherwise onMeasure posts the loader later.
                imageSetter.run();
            }

            // Same collection and Match filtering as in onApiNotification. The ticker starts only
            // if at least one item remains, and the removeCallbacks at the top of this method
            // keeps it to one loop.
            if (viewType == ViewType.VANDAAG && appView.getShowTitle()) {
                appView.resetTodaySubViewRelations();
                tickerItems = ViewDataUtils.collectTodayItems(appView.getTodaySubViewRelations());
                ListFilter.filter(tickerItems, new ListFilter.Filter<Object>() {
                    @Override
                    public boolean remove(Object item) {
                        return item instanceof Match;
                    }
                });
                if (tickerItems.size() > 0) {
                    subtitle.setVisibility(VISIBLE);
                    tickerHandler.post(updateTimerRunnable);
                }
            }
        }
    }

    /**
     * Does not request a layout, so the new span applies at the next measure pass.
     */
    public void setColumnSpan(int span) {
        this.columnSpan = span;
    }
}
