package com.evlalin.steden.ui.adapter.holder;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Plain field holder for an agenda row; every field is set by the caller.
 */
public class AgendaHolder {
    /**
     * An agenda row's tag must be of this type, because AgendaAdapter.bindItem casts the tag to
     * it.
     */
    public TextView title;
    public TextView location;
    public TextView startDay;
    public TextView month;
    public TextView tm;
    public TextView endDay;
    public TextView endMonth;
    public LinearLayout llDate;
    public LinearLayout llTitle;
    public LinearLayout llPromotionIndicator;
    public TextView txtPromotionIndicator;
}
