/*
 * Hosts a video player for the URL passed in the fragment arguments and switches it in and out of
 * fullscreen. onCreate reads the activity-scoped MainViewModel and the URL, and setupViews then
 * finds playerGroup, subscribes to events and loads the player, so that order must hold.
 * HomeViewModel visibility events resume or pause playback, and player events pause starts that
 * happen while hidden. Fullscreen moves playerGroup into the activity content view, forces
 * landscape and sets FLAG_FULLSCREEN. Back press or a MainViewModel event reverses this, and
 * onDestroyView releases the player.
 */
package com.elrevio.gmm25.ui.home.player

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dailymotion.android.player.sdk.PlayerWebView
import com.dailymotion.android.player.sdk.events.PlayerEvent
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.base.MainToolbarFragment
import com.elrevio.gmm25.custom.widget.player.PlayerControlsView
import com.elrevio.gmm25.ui.main.MainViewModel
import com.elrevio.gmm25.ui.main.player.PlayerOverlay
import com.elrevio.gmm25.ui.main.player.PlayerViewGroup
import tcking.github.com.giraffeplayer2.MediaController
import tcking.github.com.giraffeplayer2.PlayerManager
import tcking.github.com.giraffeplayer2.VideoInfo

class HomePlayerFragment : MainToolbarFragment<HomeViewModel>() {
    private val TAG = "HomePlayerFragment"
    /**
     * Stays empty when no "url" argument was given, and loadPlayer then loads nothing.
     */
    private var playerUrl : String = ""
    private var playerController: PlayerOverlay? = null
    /**
     * Resolved through getViewModel on every access rather than cached in a field.
     */
    private val homeViewModel : HomeViewModel get() = getViewModel()
    private lateinit var playerGroup: PlayerViewGroup
    private lateinit var mainViewModel : MainViewModel
    /**
     * Flipped only by toggleFullscreen; handleBackPress reads it to decide whether Back leaves
     * fullscreen or leaves the screen.
     */
    private var fullscreen = false

    /**
     * Registered on the global PlayerManager singleton in onCreate, so every giraffeplayer2
     * controller built afterwards is a PlayerControlsView, whatever VideoInfo is passed.
     */
    object PlayerViewFactory : PlayerManager.MediaControllerGenerator {
        override fun create(context: Context, factory: VideoInfo): MediaController {
            return PlayerControlsView(context)
        }
    }

    override fun createViewModel() = HomeViewModel()

    override fun getLayoutId() = R.layout.fragment_home_player

    companion object {
        /**
         * Stores both values in the arguments bundle, but onCreate reads back only "url".
         */
        fun newInstance(playerUrl : String, hide : Boolean) : HomePlayerFragment {
            val f = HomePlayerFragment()
            val args = Bundle()
            args.putString("url", playerUrl)
            args.putBoolean("hide", hide)
            f.arguments = args
            return f
        }
    }

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        // kept here: in fullscreen the player lies outside this fragment's view
        playerGroup = view.findViewById(ViewIds.Id.playerView)
        // playerGroup must be assigned above first, because loadPlayer and the observer callbacks
        // all dereference that lateinit field.
        observeViewModel()
        loadPlayer()
    }

    override fun onFragmentVisible(loading: Boolean) {
        // The loading flag becomes the view model's visibility, which gates the pause and resume
        // logic below.
        homeViewModel.setVisible(loading)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // Scoped to the activity, so this instance is shared with whatever else in the
            // activity uses MainViewModel; observeViewModel and toggleFullscreen need it set here.
            mainViewModel = ViewModelProviders.of(it)[MainViewModel::class.java]
        }
        PlayerManager.getInstance().setMediaControllerGenerator(PlayerViewFactory)
        arguments?.let {
            // Falls back to an empty string when the key is absent.
            playerUrl = it.getString("url", "")
        }
    }

    override fun handleBackPress() : Boolean {
        // While in fullscreen, Back only restores the normal layout and consumes the press by
        // returning true; otherwise the player is released and false lets the caller handle Back.
        if(fullscreen) {
            toggleFullscreen()
            return true
        } else {
            if (view != null) playerGroup?.player?.release()
            return false
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    @SuppressLint("LogNotTimber")
    private fun loadPlayer() {
        playerController = PlayerOverlay()
        // With an empty URL neither the event listener nor the load happens.
        if(playerUrl.isNotEmpty()) {
            playerGroup.player.setEventListener(object : PlayerWebView.EventListener {
                override fun onEvent(event: PlayerEvent) {
                    // Event names not listed here are ignored.
                    when (event.name) {
                        "ad_start" -> {
                            // A start while the fragment is hidden is paused at once, so playback
                            // never runs unseen; video_start and start below follow the same rule.
                            if (!homeViewModel.isVisible())
                                pauseVideo()
                        }
                        "video_start" -> {
                            if (!homeViewModel.isVisible())
                                pauseVideo()
                        }
                        "fullscreen_toggle_requested" -> {
                            // Raised by the player's own fullscreen button and routed through the
                            // same toggle that Back uses.
                            this@HomePlayerFragment.toggleFullscreen()
                        }
                        "play" -> {
                            Log.d(HomePlayerFragment::class.java.simpleName, "EVENT_PLAY")
                        }
                        "start" -> {
                            if (!homeViewModel.isVisible())
                                pauseVideo()
                        }
                    }
                }
            })
            playerGroup.player.load(playerUrl)
        }
    }

    private fun observeViewModel() {
        // The fragment is the lifecycle owner, so these callbacks stop when it is destroyed.
        homeViewModel.showEvent.observe(this, Observer { resumeVideo() })
        homeViewModel.hideEvent.observe(this, Observer { pauseVideo() })
        mainViewModel.toggleFullscreenEvent.observe(this, Observer { toggleFullscreen() })
    }

    override fun onDestroyView() {
        // Released before super so playerGroup is still reachable.
        releasePlayer()
        super.onDestroyView()
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun resumeVideo() {
        // Events may arrive after the fragment is detached, and the player calls below would then
        // be pointless.
        if(!isAdded) return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Resumes only a paused player while visible, so a show event never restarts a video
            // that is already playing.
            if(homeViewModel.isVisible() && playerGroup.player.videoPaused)
                playerGroup.player.play()
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun pauseVideo() {
        if(!isAdded) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            playerGroup.player.pause()
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun releasePlayer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            playerGroup.player.release()
            playerGroup.player.goBack()
        }
    }

    private fun toggleFullscreen() {
        fullscreen = !fullscreen
        // The new state is published to MainViewModel, so observers of fullscreen can react to the
        // layout change.
        mainViewModel.fullscreen.value = fullscreen
        playerGroup.player.setFullscreenButton(fullscreen)
        if (fullscreen) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            applyFullscreenWindowFlags(fullscreen)
            // android.R.id.content is the activity's root content container, so the player covers
            // everything, including views outside this fragment.
            attachPlayerTo(activity?.findViewById<View>(android.R.id.content) as ViewGroup)
        } else {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            applyFullscreenWindowFlags(fullscreen)
            // Puts the player back in its slot in the fragment layout; requireView throws if the
            // fragment's view is already gone.
            attachPlayerTo(requireView().findViewById<FrameLayout>(ViewIds.Id.framePlayer))
        }
    }

    private fun attachPlayerTo(container: ViewGroup) {
        playerGroup.let {
            if (it != container) {
                // A View that already has a parent cannot be added to another ViewGroup, so it is
                // removed from its old parent first.
                detachFromParent(it)
                container.addView(it, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                ))
            }
        }
    }

    private fun detachFromParent(view: View?) {
        if (view != null) {
            view.parent?.let {
                (it as ViewGroup).removeView(view)
            }
        }
    }
    private fun applyFullscreenWindowFlags(fullscreen: Boolean) {
        // Without an attached activity there is no window to change.
        val activity: Activity = activity ?: return
        val params: WindowManager.LayoutParams? = activity.window?.attributes
        if (fullscreen) {
            params?.let {
                // OR sets only the fullscreen bit, and the AND with its inverse below clears only
                // that bit, leaving other window flags as they were.
                it.flags = it.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            }
        } else {
            params?.let {
                it.flags = it.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            }
        }
        // The window applies modified params only when they are assigned back.
        activity.window?.attributes = params
    }
}
