// Stand-in for com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory (ExoPlayer 2 OkHttp extension, not served by any registry).
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;

import okhttp3.Call;

/**
 * Makes data sources that fetch over HTTP with the given OkHttp client.
 */
public final class OkHttpDataSourceFactory implements DataSource.Factory {
    private final Call.Factory callFactory;
    private final String userAgent;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new OkHttpDataSource(callFactory, userAgent);
    }
}
