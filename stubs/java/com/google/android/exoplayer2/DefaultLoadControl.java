// Stand-in for com.google.android.exoplayer2.DefaultLoadControl (ExoPlayer 2, not served by any registry).
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {
}
