/*
 * Shows a YouTube player in a support fragment placed in a caller-supplied FrameLayout. setup
 * reuses or adds the fragment tagged "video" and starts asynchronous initialization. On success
 * the listener stores the player, sets its style and fullscreen listener, and loads the video id
 * if there is one. The fullscreen state the player reports is kept so exitFullscreen can leave
 * fullscreen. The release methods free the player and can also remove the fragment.
 */
package com.elrevio.gmm25.ui.vod.play

import android.app.Activity
import android.util.Log
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import com.elrevio.gmm25.R
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment

class YoutubePlayerManager : LifecycleObserver {

    private var player: YouTubePlayer? = null
    private var playerFragment: YouTubePlayerSupportFragment? = null
    private var isPlayerReady = false
    private var videoId = ""

    /**
     * A null videoId becomes an empty string, which later skips loading.
     */
    fun setup(activity: Activity, lifecycle: Lifecycle, fragmentManager: FragmentManager, parentView: FrameLayout, videoId: String?) {
        this.videoId = videoId ?: ""

        lifecycle.addObserver(this)

        playerFragment = fragmentManager.findFragmentByTag("video") as? YouTubePlayerSupportFragment

        // A new fragment is added only when none is tagged "video", and it replaces whatever
        // fragment occupies parentView's id.
        if (playerFragment == null) {
            playerFragment = YouTubePlayerSupportFragment.newInstance()
            if (playerFragment != null) {
                fragmentManager.beginTransaction().replace(parentView.id, playerFragment as YouTubePlayerSupportFragment, "video").commitAllowingStateLoss()
            }
        }

        // Initialization runs on every setup call, whether the fragment is new or reused; the
        // player arrives later through the listener.
        playerFragment?.initialize(activity.getString(R.string.youtube_develop_key), createInitListener())
    }

    private fun createInitListener(): YouTubePlayer.OnInitializedListener {
        return (object : YouTubePlayer.OnInitializedListener {
            override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, errorReason: Boolean) {
                // The player is kept and configured only when this flag is false; otherwise player
                // stays null and exitFullscreen returns false.
                if (!errorReason) {
                    this@YoutubePlayerManager.player = player
                    applyPlayerSettings()
                }
            }

            override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {
                Log.d("YouTubePlayer", "Error initializing YouTube player: $result")
            }
        })
    }

    private fun applyPlayerSettings() {
        player?.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT)
        player?.setOnFullscreenListener(createFullscreenListener())

        // A setup videoId that was null or empty leaves nothing loaded.
        if (videoId.length > 0) {
            player?.loadVideo(videoId)
        }
    }

    private fun createFullscreenListener(): YouTubePlayer.OnFullscreenListener {
        return (object : YouTubePlayer.OnFullscreenListener {
            override fun onFullscreen(state: Boolean) {
                // Stores the latest fullscreen state the player reports, which exitFullscreen
                // reads.
                isPlayerReady = state
            }
        })
    }

    /**
     * Returns true only when a player exists and it last reported fullscreen.
     */
    fun exitFullscreen(): Boolean {
        val valid = player != null && isPlayerReady
        if (valid) {
            player?.setFullscreen(false)
        }
        return valid
    }

    fun release() {
        player?.release()
    }

    /**
     * stop is the same as release and leaves the fragment in place.
     */
    fun stop() = release()

    /**
     * The player is released before its fragment is removed.
     */
    fun release(supportFragmentManager: FragmentManager) {
        release()
        removeFragment(supportFragmentManager)
    }

    /**
     * commitAllowingStateLoss lets the removal run even after state has been saved, but the change
     * may not survive a state restore.
     */
    fun removeFragment(supportFragmentManager: FragmentManager) {
        playerFragment?.let {
            supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
    }
}
