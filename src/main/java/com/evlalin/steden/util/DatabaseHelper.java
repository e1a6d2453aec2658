package com.evlalin.steden.util;

import android.content.Context;

import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.DaoSession;

import java.util.Calendar;
import java.util.Date;

public class DatabaseHelper {

    /**
     * Rows the content server sends per page.
     */
    public static final int ITEMS_PER_PAGE = 20;

    /**
     * The app's one session; the context is not needed to reach it.
     */
    public static DaoSession getDaoSession(Context context) {
        // The context is ignored; every caller gets the same session.
        return CityApp.getDaoSession();
    }

    /**
     * The same day at 00:00:00.000 in the default time zone.
     */
    public static Date getZeroTimeDate(Date date) {
        // Uses the default time zone, so the same instant can map to different midnights on
        // devices in other zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
