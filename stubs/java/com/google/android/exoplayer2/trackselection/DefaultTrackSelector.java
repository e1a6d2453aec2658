// Stand-in for com.google.android.exoplayer2.trackselection.DefaultTrackSelector (ExoPlayer 2, not served by any registry).
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends TrackSelector {
}
