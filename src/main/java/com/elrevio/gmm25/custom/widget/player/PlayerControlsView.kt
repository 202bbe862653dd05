/*
 * Supplies a custom control overlay for a GiraffePlayer video view, inflating a live-control
 * layout that holds a play image and a fullscreen image. Tapping the overlay shows both images,
 * and one shared handler hides them again 5 seconds later. The play image pauses or starts the
 * player and swaps its icon. Player state changes also keep that icon matched to playing or
 * paused.
 */
package com.elrevio.gmm25.custom.widget.player

import android.content.Context
import android.os.Handler
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.elrevio.gmm25.R
import tcking.github.com.giraffeplayer2.DefaultMediaController
import tcking.github.com.giraffeplayer2.GiraffePlayer

class PlayerControlsView(context: Context) : DefaultMediaController(context) {

    private val gestureDetector: GestureDetector
    private var playImage: ImageView? = null
    private var modeButton: Button? = null
    private var fullscreenImage: ImageView? = null
    /**
     * Uses the looper of the thread that builds the view, so every delayed hide runs on that
     * thread.
     */
    private val hideHandler = Handler()

    init {
        // Only single taps are overridden, and other gestures keep the SimpleOnGestureListener
        // defaults.
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                applyVisibility(View.VISIBLE)
                // A tap cancels the hide queued before it, so the controls stay 5 seconds after it.
                hideHandler.removeCallbacksAndMessages(null)
                hideHandler.postDelayed({
                    applyVisibility(View.GONE)
                }, 5000)
                return true
            }
        })
    }

    /**
     * Passing videoView with false gives the layout its parent's params without attaching it.
     */
    override fun makeControllerView(): View {
        return LayoutInflater.from(context).inflate(R.layout.widget_player_live_control, videoView, false)
    }

    override fun initView(controlView: View?) {
        if (controlView != null) {
            playImage = controlView.findViewById(R.id.imgPlay)
            modeButton = controlView.findViewById(R.id.imgMode)
            fullscreenImage = controlView.findViewById(R.id.imgFullscreen)

            playImage?.setOnClickListener(createClickListener())
            fullscreenImage?.setOnClickListener(createClickListener())

            controlView.isFocusable = true
            controlView.isFocusableInTouchMode = true
            // Returning true for every event keeps the down and up events coming to the detector,
            // which needs both to recognise a tap.
            controlView.setOnTouchListener { _, event ->
                gestureDetector.onTouchEvent(event)
                true
            }
        }

        // This first hide is queued even when controlView is null, and a tap before it fires
        // removes it.
        hideHandler.postDelayed({
            applyVisibility(View.GONE)
        }, 5000)
    }

    override fun onStart(player: GiraffePlayer?) {
        super.onStart(player)
        showPauseIcon()
    }

    /**
     * GONE also removes the images from layout, not just from sight.
     */
    private fun applyVisibility(visibility: Int) {
        playImage?.visibility = visibility
        fullscreenImage?.visibility = visibility
    }

    private fun createClickListener(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View) {
                if (v.id == R.id.imgFullscreen) {
                    // Nothing happens while the video view has no player.
                    videoView.player?.run {
                        toggleFullScreen()
                    }
                } else if (v.id == R.id.imgPlay) {
                    videoView.player?.run {
                        if (this.isPlaying) {
                            this.pause()
                            // The icon is set at once here, and onCurrentStateChange may set the
                            // same icon again.
                            showPlayIcon()
                        } else {
                            this.start()
                            showPauseIcon()
                        }
                    }
                }
            }
        }
    }

    /**
     * Any state not listed below also leaves the icon as it is.
     */
    override fun onCurrentStateChange(state: Int) {
        super.onCurrentStateChange(state)
        // error and loading leave the icon unchanged
        when (state) {
            GiraffePlayer.STATUS_ERROR, GiraffePlayer.STATUS_LOADING -> {}
            GiraffePlayer.STATUS_PLAYING -> showPauseIcon()
            GiraffePlayer.STATUS_PAUSE -> showPlayIcon()
        }
    }

    /**
     * The img_player_stop drawable is shown while the player is playing.
     */
    private fun showPauseIcon() {
        playImage?.setImageResource(R.drawable.img_player_stop)
    }

    private fun showPlayIcon() {
        playImage?.setImageResource(R.drawable.img_player_play)
    }

}
