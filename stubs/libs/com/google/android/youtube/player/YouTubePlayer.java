// Stand-in for the YouTube Android Player API, not the API itself.
package com.google.android.youtube.player;

/**
 * A player for one video at a time. Some members keep the short names the callers use:
 * a(videoId) loads and plays, a(fullscreen) enters or leaves fullscreen, a() releases.
 */
public interface YouTubePlayer {
    void setPlayerStyle(PlayerStyle style);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void a(String videoId);

    void a(boolean fullscreen);

    void a();

    /** What set up the player (the fragment). */
    interface Provider {
    }

    enum PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
