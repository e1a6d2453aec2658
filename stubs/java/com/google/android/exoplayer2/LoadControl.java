// Stand-in for com.google.android.exoplayer2.LoadControl (ExoPlayer 2, not served by any registry).
package com.google.android.exoplayer2;

/**
 * Decides how much media a player buffers. The stand-in player keeps a fixed buffer while paused.
 */
public interface LoadControl {
}
