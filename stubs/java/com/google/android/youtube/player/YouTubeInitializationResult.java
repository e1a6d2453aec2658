// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (YouTube Android Player API, not served by any registry).
package com.google.android.youtube.player;

/**
 * How a player initialization ended. The stand-in player always starts, so it reports SUCCESS.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    INTERNAL_ERROR
}
