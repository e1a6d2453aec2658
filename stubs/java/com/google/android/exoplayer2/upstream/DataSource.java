// Stand-in for com.google.android.exoplayer2.upstream.DataSource (ExoPlayer 2, not served by any registry).
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/**
 * Reads the bytes of one resource: open, read until -1, close.
 */
public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Returns the length in bytes, or -1 when not known. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the number of bytes read, or -1 at the end of the data. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
