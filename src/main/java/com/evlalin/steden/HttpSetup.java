package com.evlalin.steden;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the requests for the content server to the server named by the system property
 * content.server (for example http://127.0.0.1:8765) when it is set; without it nothing changes.
 */
public class HttpSetup {

    public static void configure(OkHttpClient.Builder builder) {
        String server = System.getProperty("content.server");
        // HttpUrl.parse gives null for text that is not an http or https URL, so a malformed
        // property leaves the client as it is.
        final HttpUrl target = server != null ? HttpUrl.parse(server) : null;
        if (target == null) {
            return;
        }
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Only requests to the content server's host are redirected; all others pass
                // unchanged.
                if ("content.evlalin.net".equals(request.url().host())) {
                    HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }
        });
    }
}
