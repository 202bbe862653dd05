// Stand-in for the YouTube Android Player API, not the API itself.
package com.google.android.youtube.player;

/** Why a player could not be set up. */
public enum YouTubeInitializationResult {
    SUCCESS, INVALID_DEVELOPER_KEY, INTERNAL_ERROR
}
