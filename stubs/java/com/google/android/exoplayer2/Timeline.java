// Stand-in for com.google.android.exoplayer2.Timeline (ExoPlayer 2, not served by any registry).
package com.google.android.exoplayer2;

/**
 * The structure of the media being played: windows that can be shown and periods of media.
 */
public abstract class Timeline {
}
