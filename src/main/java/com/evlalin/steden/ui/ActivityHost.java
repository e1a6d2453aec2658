package com.evlalin.steden.ui;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

/**
 * What fragments and widgets ask of the activity that hosts them; ManagerActivity implements it.
 */
public interface ActivityHost {

    /**
     * Shows the fragment over the content frame and closes the drawer; clearCurrent first pops
     * every fragment shown before.
     */
    void showFragment(Fragment fragment, boolean clearCurrent);

    /**
     * True when the fragment is the one on screen (front frame with an empty back stack, else
     * the content frame).
     */
    boolean isFragmentShown(Fragment fragment);

    /**
     * The toolbar of the hosting activity, shared by every fragment it shows.
     */
    Toolbar getToolbar();

    /**
     * Asks the host to rebuild its options menu, for example when the shown fragment changes what
     * the menu offers.
     */
    void invalidateOptionsMenu();

    /**
     * Opens contact action 0 (Twitter), 1 (e-mail), 2 (phone) or 3 (website) of a contact row.
     */
    void openContactAction(int action, long contactId);

    /**
     * Selects the app (city or language app) with this identifier, stores it as chosen, shows its
     * home and loads its data.
     */
    void openApp(String identifier);

    /**
     * Opens the city with this identifier and then its language app for the preferred language.
     */
    void openCity(String identifier);

    /**
     * Shows the home: pops every content fragment and closes the drawer.
     */
    void showContent();

    /**
     * Goes back one step: pops the top content fragment.
     */
    void goBack();

    /**
     * Shows the guide over everything else.
     */
    void showGuide();

    /**
     * Closes the guide and stores that the current tutorial version was seen.
     */
    void closeGuide();
}
