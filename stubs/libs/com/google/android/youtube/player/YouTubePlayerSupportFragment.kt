// Stand-in for the YouTube Android Player API, not the API itself.
package com.google.android.youtube.player

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * A fragment that holds a player. There is no YouTube service here: the player shows the video id
 * it was given and keeps its state (video, playing, fullscreen, released); entering or leaving
 * fullscreen is reported to the fullscreen listener. initialize answers once the fragment has its
 * view; an empty key fails with INVALID_DEVELOPER_KEY.
 */
class YouTubePlayerSupportFragment : Fragment(), YouTubePlayer.Provider {

    private var pending: Pair<String, YouTubePlayer.OnInitializedListener>? = null
    private var label: TextView? = null
    val player = Player()

    fun initialize(key: String?, listener: YouTubePlayer.OnInitializedListener) {
        pending = Pair(key ?: "", listener)
        if (view != null) answer()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return TextView(inflater.context).apply { gravity = Gravity.CENTER }.also { label = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        player.show()
        answer()
    }

    private fun answer() {
        val (key, listener) = pending ?: return
        pending = null
        if (key.isEmpty()) listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_DEVELOPER_KEY)
        else listener.onInitializationSuccess(this, player, false)
    }

    inner class Player : YouTubePlayer {
        var videoId: String? = null
            private set
        var playing = false
            private set
        var fullscreen = false
            private set
        var style = YouTubePlayer.PlayerStyle.DEFAULT
            private set
        private var fullscreenListener: YouTubePlayer.OnFullscreenListener? = null

        override fun setPlayerStyle(style: YouTubePlayer.PlayerStyle) {
            this.style = style
        }

        override fun setOnFullscreenListener(listener: YouTubePlayer.OnFullscreenListener?) {
            fullscreenListener = listener
        }

        override fun loadVideo(videoId: String) {
            this.videoId = videoId
            playing = true
            show()
        }

        override fun setFullscreen(fullscreen: Boolean) {
            if (this.fullscreen != fullscreen) {
                this.fullscreen = fullscreen
                fullscreenListener?.onFullscreen(fullscreen)
            }
        }

        override fun release() {
            playing = false
            videoId = null
            show()
        }

        fun show() {
            label?.text = videoId ?: ""
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = YouTubePlayerSupportFragment()
    }
}
