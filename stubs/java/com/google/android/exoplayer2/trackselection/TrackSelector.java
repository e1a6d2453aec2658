// Stand-in for com.google.android.exoplayer2.trackselection.TrackSelector (ExoPlayer 2, not served by any registry).
package com.google.android.exoplayer2.trackselection;

/**
 * Picks the tracks a player renders. The stand-in player renders nothing, so there is no choice.
 */
public abstract class TrackSelector {
}
