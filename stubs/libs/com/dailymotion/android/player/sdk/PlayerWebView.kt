// Stand-in for the Dailymotion player SDK (com.dailymotion.android.player.sdk), not the SDK itself.
package com.dailymotion.android.player.sdk

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import com.dailymotion.android.player.sdk.events.FullscreenToggleRequestedEvent
import com.dailymotion.android.player.sdk.events.PlayerEvent

/**
 * A player view for one video id. There is no video service here: it keeps the player's state
 * (loaded video, paused, fullscreen button) and reports the events a player sends. A tap on the
 * view with a video loaded asks to toggle fullscreen.
 */
class PlayerWebView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : WebView(context, attrs) {

    /** Receives events by object. */
    interface EventListener {
        fun onEvent(event: PlayerEvent)
    }

    private var listener: ((PlayerEvent) -> Unit)? = null
    private var fullscreenButton = false
    private var playWhenReady = false

    var videoId: String? = null
        private set
    var videoPaused = true
        private set

    init {
        setOnClickListener { if (videoId != null) send(FullscreenToggleRequestedEvent()) }
    }

    fun setEventListener(listener: (PlayerEvent) -> Unit) {
        this.listener = listener
    }

    fun setEventListener(listener: EventListener) {
        this.listener = { listener.onEvent(it) }
    }

    /** Loads video [id] and starts it. */
    fun load(id: String) = load(mapOf("video" to id, "autoplay" to true))

    /** Loads the video of params["video"]; starts it if params["autoplay"] is true. */
    fun load(params: Map<String, Any>) {
        videoId = params["video"]?.toString()
        videoPaused = true
        send(PlayerEvent("apiready"))
        send(PlayerEvent("video_start"))
        if (params["autoplay"] == true || playWhenReady) play()
    }

    fun play() {
        if (videoId == null || !videoPaused) return
        videoPaused = false
        send(PlayerEvent("start"))
        send(PlayerEvent("play"))
    }

    fun pause() {
        if (videoPaused) return
        videoPaused = true
        send(PlayerEvent("pause"))
    }

    /** Releases the player: stops and forgets the video. */
    fun release() {
        pause()
        videoId = null
    }

    fun setPlayWhenReady(play: Boolean) {
        playWhenReady = play
        if (play) this.play()
    }

    /** Shows the fullscreen button as "leave fullscreen" (true) or "enter fullscreen". */
    fun setFullscreenButton(fullscreen: Boolean) {
        fullscreenButton = fullscreen
    }

    private fun send(event: PlayerEvent) {
        listener?.invoke(event)
    }
}
