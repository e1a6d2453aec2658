// Stand-in for com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource (ExoPlayer 2 OkHttp extension, not served by any registry).
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads a resource over HTTP with OkHttp. A response other than 2xx fails the open. close may
 * be called from another thread to break off a blocked read: it cancels the call there, and the
 * response is closed by the reading thread's own close.
 */
public class OkHttpDataSource implements DataSource {
    private final Call.Factory callFactory;
    private final String userAgent;
    private volatile Call call;
    private volatile Response response;
    private InputStream stream;
    private Uri uri;
    private Thread reader;

    public OkHttpDataSource(Call.Factory callFactory, String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        reader = Thread.currentThread();
        Request request = new Request.Builder().url(uri.toString()).header("User-Agent", userAgent).build();
        call = callFactory.newCall(request);
        response = call.execute();
        if (!response.isSuccessful()) {
            int code = response.code();
            close();
            // A plain IOException here; the real source throws InvalidResponseCodeException, which
            // keeps the code.
            throw new IOException("Response code: " + code);
        }
        stream = response.body().byteStream();
        return response.body().contentLength();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return stream.read(buffer, offset, readLength);
    }

    @Override
    public void close() {
        Call openCall = call;
        Response openResponse = response;
        if (openCall != null) {
            openCall.cancel();
        }
        if (openResponse != null && Thread.currentThread() == reader) {
            openResponse.close();
        }
    }
}
