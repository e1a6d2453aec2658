package com.evlalin.steden.service;

import android.content.pm.PackageManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.evlalin.steden.CityApp;
import com.evlalin.steden.CityConfig;
import com.evlalin.steden.api.ContentApi;
import com.evlalin.steden.ui.activity.ManagerActivity;
import com.evlalin.steden.util.StringUtils;

/**
 * Registers a new push token with the content server when Firebase hands one out.
 */
public class InstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Push needs Google Play services on the device.
     */
    public static boolean checkPlayServices(ManagerActivity activity) {
        try {
            activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            CityApp.log("Google Play services not installed, no push");
            return false;
        }
    }

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        CityConfig config = CityApp.getConfig();
        // As in ManagerActivity.registerPushToken: the "cityapp" identifier never registers.
        if (StringUtils.isNotEmpty(token) && config != null && !config.getIdentifier().equals("cityapp")) {
            ContentApi.registerPush(null, token, config);
        }
    }
}
