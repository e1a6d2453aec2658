// Stand-in for com.google.android.exoplayer2.ExoPlaybackException (ExoPlayer 2, not served by any registry).
package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * A playback failure. The stand-in fails only while loading its source.
 */
public final class ExoPlaybackException extends Exception {

    private ExoPlaybackException(IOException cause) {
        super(cause);
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(cause);
    }

    public IOException getSourceException() {
        return (IOException) getCause();
    }
}
