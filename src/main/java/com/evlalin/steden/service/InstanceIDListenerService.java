package com.evlalin.steden.service;

import android.content.pm.PackageManager;

import com.evlalin.steden.CityApp;
import com.evlalin.steden.ui.activity.ManagerActivity;

/**
 * Tells whether the device can get push messages.
 */
public class InstanceIDListenerService {

    /**
     * Push needs Google Play services on the device.
     */
    public static boolean checkPlayServices(ManagerActivity activity) {
        try {
            // Throws NameNotFoundException when the package is absent. Only presence is checked,
            // not its version or whether it is enabled.
            activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            CityApp.log("Google Play services not installed, no push");
            return false;
        }
    }
}
