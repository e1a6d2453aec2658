package com.evlalin.steden.util;

import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AdGroup;
import com.evlalin.steden.data.AdGroupDao;
import com.evlalin.steden.data.AdGroupViewLinkDao;

import java.util.List;

/**
 * Ad groups are blocks of linked views that the server places at a position in a parent view's
 * list.
 */
public class AdGroupHelper {

    /**
     * Puts the ad groups of the parent view into its item list at their positions.
     */
    public static void addGroupsByParent(List<Object> items, String parentIdentifier) {
        // Ascending order matters: each insert shifts later items, so positions count in the final
        // list.
        List<AdGroup> groups = CityApp.getDaoSession().getAdGroupDao().queryBuilder()
                .where(AdGroupDao.Properties.ParentIdentifier.eq(parentIdentifier))
                .orderAsc(AdGroupDao.Properties.Position)
                .list();
        insertGroupsByPosition(items, groups);
    }

    /**
     * Inserts the groups, sorted by position, so each lands at its position in the final list; a
     * position past the end appends.
     */
    public static void insertGroupsByPosition(List<Object> items, List<AdGroup> groups) {
        for (AdGroup group : groups) {
            // Negative positions go to the front and positions past the end append. In a list of
            // 3, positions 1 and 10 land at indexes 1 and 4.
            int position = (int) Math.max(0, Math.min(group.getPosition(), items.size()));
            items.add(position, group);
        }
    }

    /**
     * True when some ad group links to the view, which then shows inside that group only.
     */
    public static boolean hasViewLink(String viewIdentifier) {
        return CityApp.getDaoSession().getAdGroupViewLinkDao().queryBuilder()
                .where(AdGroupViewLinkDao.Properties.ViewIdentifier.eq(viewIdentifier))
                .count() > 0;
    }
}
