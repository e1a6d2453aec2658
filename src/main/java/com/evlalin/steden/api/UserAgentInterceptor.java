/*
 * OkHttp interceptor that swaps the User-Agent header of each outgoing request for one built from
 * a product name, the app's version code and version name, and the Android SDK level. The version
 * strings are looked up once in the constructor and reused for every request.
 */
package com.evlalin.steden.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.Request;

import java.io.IOException;

public class UserAgentInterceptor implements Interceptor {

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
                // A null versionName becomes the text "null" here, not "Unknown".
                versionName = String.valueOf(pInfo.versionName);
            } catch (Exception e) {
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // The builder copies the original request, so its other headers and body are kept.
        Request.Builder requestBuilder = chain.request().newBuilder();
        requestBuilder.removeHeader("User-Agent");
        // E.g. product Name, code 42, version 1.2 and SDK 30 give "Name/42 App/1.2 Android/30".
        requestBuilder.header("User-Agent", String.format("%1$s/%2$s App/%3$s Android/%4$s", productName, versionCode, versionName, Build.VERSION.SDK_INT));
        return chain.proceed(requestBuilder.build());
    }
}
