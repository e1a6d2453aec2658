/*
 * Reads the AppView id and item id from the arguments, chooses the agenda or the news DAO by the
 * view's type, and builds a scrolling layout in code. setAppView and setItem hand the data to
 * BaseFragment, whose getTitle and getSubtitle fill the title and date lines. The first image
 * comes from an image relation query on the item id and view identifier. The body text is the
 * item's description, or its content, shown as HTML.
 */
package com.evlalin.steden.ui.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AgendaItem;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.data.Image;
import com.evlalin.steden.data.ImageRelation;
import com.evlalin.steden.data.ImageRelationDao;
import com.evlalin.steden.data.NewsItem;
import com.evlalin.steden.util.Analytics;
import com.evlalin.steden.util.DisplayUtils;
import com.evlalin.steden.util.DraweeUtils;
import com.evlalin.steden.util.StringUtils;
import com.evlalin.steden.util.ViewType;

import java.util.List;

/**
 * Shows a news item (or, for an agenda view, an agenda item) that has no web content: its first
 * image, title, date and text.
 */
public class NewsDetailFragment extends BaseFragment {

    /**
     * Both ids are unboxed into the bundle, so neither may be null.
     */
    public static NewsDetailFragment newInstance(Long appViewId, Long itemId) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        args.putLong("appViewId", appViewId);
        args.putLong("itemId", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each view gets 10 dp of padding on the top and sides and none at the bottom; views are
     * appended in call order, so the order of calls sets the order on screen.
     */
    private TextView addText(LinearLayout parent, float size, int color) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(size);
        textView.setTextColor(color);
        int padding = DisplayUtils.dpToPx(getContext(), 10.0F);
        textView.setPadding(padding, padding, padding, 0);
        parent.addView(textView);
        return textView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppView appView = CityApp.getDaoSession().getAppViewDao().load(getArguments().getLong("appViewId", -1));
        setAppView(appView);
        long itemId = getArguments().getLong("itemId", -1);

        // Agenda items open here too (ViewNavigator.openAgendaItem), under their agenda view.
        String viewIdentifier = null;
        String text = null;
        // A missing AppView, or any type other than agenda, takes the news branch.
        if (appView != null && ViewType.parseViewType(appView.getViewType()) == ViewType.AGENDA) {
            AgendaItem agendaItem = CityApp.getDaoSession().getAgendaItemDao().load(itemId);
            if (agendaItem != null) {
                setItem(agendaItem);
                viewIdentifier = agendaItem.getViewIdentifier();
                // The description wins whenever it is not null, so an empty description with
                // content "x" leaves the body empty.
                text = agendaItem.getDescription() == null ? agendaItem.getContent() : agendaItem.getDescription();
            }
        } else {
            NewsItem newsItem = CityApp.getDaoSession().getNewsItemDao().load(itemId);
            if (newsItem != null) {
                setItem(newsItem);
                viewIdentifier = newsItem.getViewIdentifier();
                text = newsItem.getDescription() == null ? newsItem.getContent() : newsItem.getDescription();
            }
        }

        ScrollView root = new ScrollView(getContext());
        root.setBackgroundColor(Color.WHITE);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content);

        // The item's images are linked by item id and the identifier of the view it was stored under.
        List<ImageRelation> images = viewIdentifier == null ? null : CityApp.getDaoSession().getImageRelationDao()
                .queryBuilder()
                .where(ImageRelationDao.Properties.ItemId.eq(itemId))
                .where(ImageRelationDao.Properties.ViewIdentifier.eq(viewIdentifier))
                .list();
        // Only the first relation is used; if its image is null, no image is shown, even when
        // later relations have one.
        if (images != null && !images.isEmpty() && images.get(0).getImage() != null) {
            Image image = images.get(0).getImage();
            SimpleDraweeView imageView = new SimpleDraweeView(getContext());
            // Divides in double before the cast, so an 800x600 image gives 1.333; unknown sizes
            // fall back to 1.5.
            imageView.setAspectRatio(image.getImageWidth() > 0 && image.getImageHeight() > 0
                    ? (float) ((double) image.getImageWidth() / image.getImageHeight()) : 1.5F);
            content.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            DraweeUtils.loadUrlImage(imageView, image.getImage(), -1, -1);
        }

        TextView title = addText(content, 20, Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setText(getTitle());

        TextView date = addText(content, 14, Color.GRAY);
        date.setText(getSubtitle());

        TextView body = addText(content, 16, Color.DKGRAY);
        // A null or empty text becomes "" before HTML parsing, and LinkMovementMethod makes the
        // parsed links tappable.
        body.setText(Html.fromHtml(StringUtils.isNotEmpty(text) ? text : ""));
        body.setMovementMethod(LinkMovementMethod.getInstance());

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracked on each start, with the title that the item set.
        Analytics.trackScreen(getContext(), getDisplayTitle());
    }
}
