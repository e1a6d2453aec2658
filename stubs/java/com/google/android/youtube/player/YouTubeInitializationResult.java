// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (YouTube Android Player API, not served by any registry).
package com.google.android.youtube.player;

/**
 * How a player initialization failed. The stand-in player always starts, so it reports none.
 */
public enum YouTubeInitializationResult {
}
