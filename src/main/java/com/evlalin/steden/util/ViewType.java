/*
 * Lists the view types the app can show, each with the subview types it allows. isSupportedView
 * parses an AppView's view and subview names, checks the pair and logs rejected views through
 * CityApp.log. Name matching ignores case; view names drop hyphens, while subview names turn
 * hyphens into underscores.
 */
package com.evlalin.steden.util;

import com.evlalin.steden.CityApp;
import com.evlalin.steden.data.AppView;

public enum ViewType {
    /**
     * All view types list DEFAULT, but a missing subview name parses to null and is rejected
     * rather than treated as DEFAULT.
     */
    LOCATIONS(SubviewType.DEFAULT, SubviewType.SHOPPING, SubviewType.CINEMA),
    LOCATION(SubviewType.DEFAULT, SubviewType.SHOPPING, SubviewType.CINEMA),
    WEB(SubviewType.DEFAULT, SubviewType.PUBLIC_TRANSIT),
    STREAM(SubviewType.DEFAULT),
    WEER(SubviewType.DEFAULT),
    NIEUWS(SubviewType.DEFAULT),
    APP(SubviewType.DEFAULT),
    VANDAAG(SubviewType.DEFAULT),
    WEDSTRIJD(SubviewType.DEFAULT),
    VACATURES(SubviewType.DEFAULT, SubviewType.WEB),
    VIEWS(SubviewType.DEFAULT, SubviewType.IMAGE, SubviewType.STREAM),
    CONTACTEN(SubviewType.DEFAULT),
    AGENDA(SubviewType.DEFAULT, SubviewType.IMAGE, SubviewType.EVENTS),
    MAP(SubviewType.DEFAULT, SubviewType.APPS, SubviewType.FREE_OCCUPIED, SubviewType.MAP),
    P2000(SubviewType.DEFAULT);

    public static enum SubviewType {
        DEFAULT,
        PUBLIC_TRANSIT,
        FREE_OCCUPIED,
        IMAGE,
        EVENTS,
        CINEMA,
        SHOPPING,
        WEB,
        APPS,
        STREAM,
        MAP;

        public String getLowerName() {
            return this.name().toLowerCase();
        }

        public static SubviewType parseSubviewType(String name) {
            if (name != null) {
                // For example, "public-transit" becomes "public_transit" and matches
                // PUBLIC_TRANSIT. A null or unknown name gives null.
                name = name.replace("-", "_");
                SubviewType[] types = values();
                int count = types.length;

                for (int i = 0; i < count; ++i) {
                    SubviewType type = types[i];
                    if (type.name().equalsIgnoreCase(name)) {
                        return type;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Set once by the constructor from the constant's argument list.
     */
    private SubviewType[] subviews;

    private ViewType(SubviewType... subviews) {
        this.subviews = subviews;
    }

    private static String toUpperOrNull(String name) {
        // Keeps a null name as null, which String.format prints as "null" in the log text.
        return name != null?name.toUpperCase():null;
    }

    public String getLowerName() {
        return this.name().toLowerCase();
    }

    public static ViewType parseViewType(String name) {
        if (name != null) {
            // Hyphens are removed rather than replaced, so "p-2000" matches P2000.
            name = name.replace("-", "");
            ViewType[] types = values();
            int count = types.length;

            for (int i = 0; i < count; ++i) {
                ViewType type = types[i];
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
        }

        return null;
    }

    /**
     * appView must not be null. The view is supported only when both names parse and the view type
     * lists the subview.
     */
    public static boolean isSupportedView(AppView appView) {
        boolean isSupported = true;
        ViewType viewType = parseViewType(appView.getViewType());
        if (viewType != null) {
            if (!viewType.supportsSubview(SubviewType.parseSubviewType(appView.getSubviewType()))) {
                isSupported = false;
            }
        } else {
            isSupported = false;
        }

        if (!isSupported) {
            // The log text looks like "LOCATIONS/IMAGE (id)", built from the raw names and not
            // from the parsed constants.
            String appViewIdentifier = String.format("%s/%s (%s)", new Object[]{toUpperOrNull(appView.getViewType()), toUpperOrNull(appView.getSubviewType()), appView.getIdentifier()});
            CityApp.log("Unsupported AppView with value " + appViewIdentifier);
        }

        return isSupported;
    }

    /**
     * Does a linear scan by identity; a null subviewType never matches, because no view lists
     * null.
     */
    public boolean supportsSubview(SubviewType subviewType) {
        boolean supports = false;
        SubviewType[] supportedTypes = this.subviews;
        int count = supportedTypes.length;

        for (int i = 0; i < count; ++i) {
            SubviewType supported = supportedTypes[i];
            if (supported == subviewType) {
                supports = true;
                break;
            }
        }

        return supports;
    }
}
