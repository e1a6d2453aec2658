// Stand-in for com.google.android.exoplayer2.upstream.DataSpec (ExoPlayer 2, not served by any registry).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

/**
 * Which data a DataSource is to open.
 */
public final class DataSpec {
    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
