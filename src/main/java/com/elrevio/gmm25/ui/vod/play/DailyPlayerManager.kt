/*
 * Hosts a Dailymotion PlayerWebView inside a caller-supplied container and ties it to a lifecycle.
 * attach registers the observer and creates and adds the view once. loadVideo then loads a URL
 * with the current autoplay setting. Pause, resume and destroy events are forwarded to the view. A
 * fullscreen toggle request from the player flips the mode, which changes orientation and the
 * window fullscreen flag and moves the view between the original container and the activity
 * content view. release tears the view down so a later attach builds a new one.
 */
package com.elrevio.gmm25.ui.vod.play

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dailymotion.android.player.sdk.PlayerWebView
import com.dailymotion.android.player.sdk.events.FullscreenToggleRequestedEvent
import com.dailymotion.android.player.sdk.events.PlayerEvent

class DailyPlayerManager : LifecycleObserver {

    /**
     * Created by attach only while null, and set back to null only by release.
     */
    private var playerView: PlayerWebView? = null
    private var activity: Activity? = null
    private var fullscreenListener: ((Boolean) -> Unit)? = null
    private var parentContainer: ViewGroup? = null
    /**
     * loadVideo sends this as the autoplay property, and onResume resumes the view only when it is
     * true.
     */
    private var autoPlay = false

    private var videoUrl: String = ""
    /**
     * True while the view is in the activity content view; only toggleFullscreen flips it.
     */
    private var isFullscreen = false

    /**
     * A repeated call re-registers the observer and updates activity and container, but adds no
     * second view; an existing view stays in its old parent.
     */
    fun attach(activity: Activity?, lifecycle: Lifecycle, parentView: ViewGroup) {
        lifecycle.addObserver(this)
        this.activity = activity
        this.parentContainer = parentView

        if (playerView == null) {
            playerView = createPlayerView()
            playerView?.setEventListener(PlayerEventListener(this))

            parentContainer?.addView(playerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
    }

    private fun createPlayerView(): PlayerWebView {
        val view = PlayerWebView(activity)
        view.setBackgroundColor(Color.BLACK)
        return view
    }

    fun setAutoPlay(value: Boolean) {
        autoPlay = value
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        playerView?.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        if (autoPlay) {
            playerView?.onResume()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        playerView?.release()
    }

    /**
     * Does nothing before attach has created the view, and autoPlay must be set before this call
     * to reach the load.
     */
    fun loadVideo(url: String) {
        val props = mapOf(Pair("video", url), Pair("autoplay", autoPlay))

        playerView?.load(props)
    }

    private fun onEventListener(event: PlayerEvent) {
        when (event) {
            is FullscreenToggleRequestedEvent -> toggleFullscreen()
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun toggleFullscreen() {
        // The flag is flipped first so that the listener, the button state and the branch below
        // all see the new mode.
        isFullscreen = !isFullscreen
        fullscreenListener?.invoke(isFullscreen)
        playerView?.setFullscreenButton(isFullscreen)

        if (isFullscreen) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            setFullscreenFlag(isFullscreen)

            // parentContainer is left untouched here so the exit branch can move the view back
            // into it.
            val decorView = activity?.findViewById<View>(android.R.id.content)
            moveToContainer(decorView as? ViewGroup)
            playerView?.setPlayWhenReady(true)
        } else {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            setFullscreenFlag(isFullscreen)

            moveToContainer(parentContainer)
            playerView?.play()
            playerView?.setPlayWhenReady(true)
        }
    }

    /**
     * The view is detached first, because Android refuses to add a view that still has a parent to
     * another ViewGroup.
     */
    private fun moveToContainer(group: ViewGroup?) {
        if (playerView != group) {
            detachFromParent(playerView)
            group?.addView(playerView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
    }

    private fun detachFromParent(view: View?) {
        val parent = view?.parent as ViewGroup?
        parent?.removeView(view)
    }

    /**
     * Window attributes are read, changed and written back so the change is applied. Setting ORs
     * FLAG_FULLSCREEN in, and clearing ANDs with its inverse, so other flags keep their values.
     */
    private fun setFullscreenFlag(fullscreen: Boolean) {
        val attrs = activity?.window?.attributes
        if (fullscreen) {
            if (attrs != null) {
                attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            }
            activity?.window?.attributes = attrs
        } else {
            if (attrs != null) {
                attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            }
            activity?.window?.attributes = attrs
        }
    }

    /**
     * Returns true only when it actually left fullscreen. It returns false when there is no view
     * or the view is not fullscreen.
     */
    fun exitFullscreen(): Boolean {
        val valid = playerView != null && isFullscreen
        if (valid) {
            toggleFullscreen()
        }
        return valid
    }

    /**
     * Unlike onDestroy, this also removes the view from its parent and clears the reference.
     */
    fun release() {
        playerView?.let {
            it.release()
            playerView?.parent?.let { parent ->
                (parent as ViewGroup).removeView(playerView)
            }
        }
        playerView = null
    }

    /**
     * A named function object that forwards every player event to the manager's private handler.
     */
    private class PlayerEventListener(private val manager: DailyPlayerManager) : (PlayerEvent) -> Unit {
        override fun invoke(event: PlayerEvent) {
            manager.onEventListener(event)
        }
    }
}
