/*
 * Lays out an AdGroup as a grid of icon buttons, four to a row, inside the item view, which must
 * be a TableLayout. Each view link is resolved to an AppView, unresolved links are dropped, and
 * the rest are sorted by default order before filling rows. The last row is padded with Space
 * cells so every cell keeps a quarter width. A button click passes the AppView stored in its tag
 * to the listener given at construction.
 */
package com.evlalin.steden.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;

import butterknife.ButterKnife;

import com.evlalin.steden.api.ViewDataUtils;
import com.evlalin.steden.data.AdGroup;
import com.evlalin.steden.data.AdGroupViewLink;
import com.evlalin.steden.data.AppView;
import com.evlalin.steden.ui.widget.FrontButtonView;
import com.evlalin.steden.util.DisplayUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class AdGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ViewClickListener listener;
    private TableLayout table;

    public AdGroupViewHolder(View itemView, ViewClickListener clickListener) {
        super(itemView);

        listener = clickListener;

        // The cast throws ClassCastException unless the inflated item view is a TableLayout.
        table = (TableLayout) itemView;
        ButterKnife.bind(this, itemView);
    }

    /**
     * Weight sum 4 matches four weight-1 cells, so each cell gets a quarter of the row width.
     */
    private TableRow addRow(Context context) {
        TableRow row = new TableRow(context);
        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT
        );
        row.setWeightSum(4);
        row.setLayoutParams(rowParams);

        table.addView(row);

        return row;
    }

    public void bindAdGroup(Context context, Object item) {
        if (item instanceof AdGroup) {
            final AdGroup group = (AdGroup) item;

            // Clearing first stops a rebind from stacking new rows under old ones; items that are
            // not AdGroup leave the table untouched.
            table.removeAllViews();

            TableRow currentRow = null;
            int margin = DisplayUtils.dpToPx(context, 3);

            // Column index within the current row, always 0..3 between buttons.
            int count = 0;

            final List<AppView> views = new LinkedList<>();
            for(final AdGroupViewLink link : group.getViewLinks()) {
                AppView view = ViewDataUtils.findViewByIdentifier(link.getViewIdentifier());
                if(view != null) {
                    views.add(view);
                }
            }

            // Collections.sort is stable, so views with equal default order keep their link order.
            Collections.sort(views, new Comparator<AppView>() {
                public int compareByOrder(AppView lhs, AppView rhs) {
                    return lhs.getDefaultOrder().compareTo(rhs.getDefaultOrder());
                }

                @Override
                public int compare(AppView lhs, AppView rhs) {
                    return compareByOrder(lhs, rhs);
                }
            });

            for (AppView appView : views) {
                if (appView != null) {
                    if (count == 0) {
                        currentRow = addRow(context);
                    }

                    FrontButtonView button = new FrontButtonView(context);

                    button.setColumnSpan(1);
                    button.setAppView(appView);
                    button.hideTitles();
                    button.setPadding(margin, margin, margin, margin);

                    // Zero width plus weight 1 lets the row weights alone decide the cell width.
                    TableRow.LayoutParams params = new TableRow.LayoutParams(
                            0,
                            TableRow.LayoutParams.WRAP_CONTENT,
                            1.0f
                    );
                    params.span = 1;
                    button.setLayoutParams(params);

                    currentRow.addView(button);
                    // The tag is the only link from a clicked button back to its AppView in
                    // onClick.
                    button.setTag(appView);
                    button.setOnClickListener(this);

                    // With 6 views, the fourth button pushes count to 4, which resets it to 0 so
                    // the fifth starts a new row; the loop ends with count 2.
                    if(++count > 3) {
                        count = 0;
                    }
                }
            }

            // With count 2, two Spaces are added to fill the row to four cells; count 0 means the
            // last row is full or there were no views, so nothing is added.
            if(count != 0) {
                for(; count < 4; count++) {
                    Space space = new Space(context);

                    TableRow.LayoutParams params = new TableRow.LayoutParams(
                            0,
                            TableRow.LayoutParams.WRAP_CONTENT,
                            1.0f
                    );
                    params.span = 1;
                    space.setLayoutParams(params);

                    currentRow.addView(space);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Views without an AppView tag, or a missing listener, are ignored.
        if(view.getTag() instanceof AppView && listener != null) {
            listener.onViewClick((AppView) view.getTag());
        }
    }

    public interface ViewClickListener {
        void onViewClick(AppView view);
    }
}
