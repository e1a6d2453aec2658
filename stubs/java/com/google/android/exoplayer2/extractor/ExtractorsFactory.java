// Stand-in for com.google.android.exoplayer2.extractor.ExtractorsFactory (ExoPlayer 2, not served by any registry).
package com.google.android.exoplayer2.extractor;

/**
 * Makes the parsers of media containers. The stand-in player decodes nothing, so it makes none.
 */
public interface ExtractorsFactory {
}
