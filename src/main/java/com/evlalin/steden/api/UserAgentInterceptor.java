package com.evlalin.steden.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import c.ab;
import c.t;
import c.z;

import java.io.IOException;

/**
 * Network interceptor that replaces any existing User-Agent header on every request.
 */
public class UserAgentInterceptor implements t {

    private String productName;
    private String versionCode = "Unknown";
    private String versionName = "Unknown";

    public UserAgentInterceptor(Context c, String productName) {
        this.productName = productName;
        // On any failure the version fields keep "Unknown".
        try {
            PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            try {
                versionCode = String.valueOf(pInfo.versionCode);
            } catch (Exception e) {
            }
            try {
                versionName = String.valueOf(pInfo.versionName);
            } catch (Exception e) {
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    public ab a(t.a_2 chain) throws IOException {
        z.a_2 requestBuilder = chain.a().f();
        // Removes any existing User-Agent first, so the header is never sent twice.
        requestBuilder.b("User-Agent");
        // Example: name "Steden", code 42, version "1.2", SDK 30 gives "Steden/42 App/1.2
        // Android/30".
        requestBuilder.b("User-Agent", String.format("%1$s/%2$s App/%3$s Android/%4$s", productName, versionCode, versionName, Build.VERSION.SDK_INT));
        return chain.a(requestBuilder.a());
    }
}
