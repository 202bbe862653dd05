// Stand-in for the YouTube Android Player API, not the API itself.
package com.google.android.youtube.player;

/**
 * A player for one video at a time: loadVideo(videoId) loads and plays, setFullscreen(fullscreen)
 * enters or leaves fullscreen, release() releases.
 */
public interface YouTubePlayer {
    void setPlayerStyle(PlayerStyle style);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void loadVideo(String videoId);

    void setFullscreen(boolean fullscreen);

    void release();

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
