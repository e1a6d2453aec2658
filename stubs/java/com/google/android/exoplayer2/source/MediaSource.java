// Stand-in for com.google.android.exoplayer2.source.MediaSource (ExoPlayer 2, not served by any registry).
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Media for a player. The real interface hands the player periods that load and parse the media;
 * the stand-in player only reads the media's bytes.
 */
public interface MediaSource {

    /** Stand-in only: opens the media; the player reads the returned source and closes it. */
    DataSource open() throws IOException;
}
