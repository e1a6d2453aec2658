package com.evlalin.steden;

/**
 * What kind of app this build is: one city's app, not the master app that lists every city.
 */
public class AppFlags {

    /**
     * A compile-time constant, so code branching on it is inlined and the false branch can be
     * dropped from this build.
     */
    public static final boolean IS_MASTER = false;

    /**
     * The master app starts with the city chooser until a city is chosen.
     */
    public static final boolean showCityChooser = false;

    public static final boolean debugMode = false;
}
