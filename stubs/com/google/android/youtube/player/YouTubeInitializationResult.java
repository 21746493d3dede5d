// A stand-in for the YouTube Android Player API's YouTubeInitializationResult, which no registry serves.
package com.google.android.youtube.player;

/**
 * Only two of the library's values, and none of its methods.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
