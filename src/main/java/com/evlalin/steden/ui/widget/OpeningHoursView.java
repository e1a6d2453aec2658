/*
 * Shows one row of opening hours. init inflates the row layout into this view and binds the day
 * and time fields; setOpeningHours then fills them with a localized weekday name and either a
 * closed label or a start-end range.
 */
package com.evlalin.steden.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cityinformation.grancanaria.android.R;
import com.evlalin.steden.data.OpeningHours;

import java.text.DateFormatSymbols;

public class OpeningHoursView extends LinearLayout {
    @Bind(R.id.day)
    protected TextView day;
    @Bind(R.id.time)
    protected TextView time;

    private OpeningHours openingHours;

    public OpeningHoursView(Context context) {
        super(context);
        init(context, null);
    }

    public OpeningHoursView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OpeningHoursView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OpeningHoursView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        View holder = LayoutInflater.from(context).inflate(R.layout.widget_openinghour, this, true);
        ButterKnife.bind(this, holder);
    }

    public void setOpeningHours(OpeningHours openingHours) {
        this.openingHours = openingHours;

        // getWeekdays() is indexed from 1 (Sunday) to 7 (Saturday), so this mapping treats day 0
        // as Monday. Day 0 gives (1 % 7) + 1 = 2, Monday, and day 6 gives (7 % 7) + 1 = 1, Sunday.
        String weekday = new DateFormatSymbols().getWeekdays()[(int) ((openingHours.getDay() + 1) % 7) + 1];

        // Upper-cases the first letter, because some locales give weekday names in lower case.
        day.setText(weekday.substring(0,1).toUpperCase() + weekday.substring(1));

        if(this.openingHours.getClosed()) {
            time.setText(R.string.closed);
        } else {
            // Start and end are shown as OpeningHours returns them, joined by " - "; for example,
            // 09:00 and 17:00 give "09:00 - 17:00".
            time.setText(String.format("%s - %s", openingHours.getStart(), openingHours.getEnd()));
        }
    }
}
