/*
 * Shows a catch-up episode screen: it hands the launch bundle to a VodPlayViewModel, then reacts
 * to that view model's LiveData events by switching between loading, empty and content states,
 * filling the channel header and episode list, and embedding a YouTube or Dailymotion player. A
 * single click listener routes comment, like, subscribe and share taps. The first three need a
 * logged-in profile before the view model is asked to act. Two RxBus streams close the comment
 * sheet and refresh the comment count, and their subscriptions live until onDestroy.
 */
package com.elrevio.gmm25.ui.vod.play

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.base.BaseActivity
import com.elrevio.gmm25.custom.extensions.hide
import com.elrevio.gmm25.custom.extensions.show
import com.elrevio.gmm25.custom.widget.StateLayoutView
import com.elrevio.gmm25.custom.widget.StateSwitcher
import com.elrevio.gmm25.ui.vod.adapter.VodChannelsAdapter
import com.elrevio.gmm25.vod.channel.VodChannelsPlay
import com.elrevio.gmm25.vod.channel.VodChannelsPlayFirst
import com.elrevio.gmm25.vod.channel.VodChannelsTemp
import com.elrevio.gmm25.vod2.VodPlayActive
import com.elrevio.gmm25.vod2.VodPlay
import com.elrevio.gmm25.ui.vod.event.VodStringEvent
import com.elrevio.gmm25.ui.vod.event.ViewContainer
import com.elrevio.gmm25.util.DialogHelper
import com.elrevio.gmm25.util.DrawableUtils
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.KeyboardUtils
import com.elrevio.gmm25.util.NotificationHelper
import com.elrevio.gmm25.util.PushTopics
import com.elrevio.gmm25.util.RxBus
import com.elrevio.gmm25.util.ScreenUtil
import com.elrevio.gmm25.util.SingleLiveEvent
import com.elrevio.gmm25.util.UrlOpener
import com.elrevio.gmm25.ui.ad.AdPopupManager
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.badge.FirebaseDataDao
import com.elrevio.gmm25.ui.vod.play.comment.CommentFragment
import io.reactivex.disposables.CompositeDisposable

/**
 * BaseActivity is typed with plain ViewModel, so every method here casts getBaseViewModel() to
 * VodPlayViewModel. That cast only holds because createViewModel returns one.
 */
class VodPlayActivity : BaseActivity<ViewModel>() {

    private val tag: String = "VodPlayActivity"
    private lateinit var switcher: StateSwitcher
    private lateinit var adapter: VodChannelsAdapter
    /**
     * Both player managers are created once per activity and reused for every episode. stopPlayers
     * releases them between videos instead of replacing the objects.
     */
    private val dailyPlayer = DailyPlayerManager()
    private val youtubePlayer = YoutubePlayerManager()
    /**
     * Holds the RxBus subscriptions made in observeViewModel so onDestroy can dispose them
     * together. Otherwise they would keep delivering to a finished activity.
     */
    private val busSubscriptions = CompositeDisposable()

    override fun getLayoutId(): Int = R.layout.activity_vod_play


    override fun createViewModel(): ViewModel {
        return createVodPlayViewModel()
    }

    fun createVodPlayViewModel(): VodPlayViewModel = VodPlayViewModel()

    /**
     * The bundle is read last, after the switcher and adapter are assigned, because the observers
     * registered just before it use those lateinit fields.
     */
    override fun setupViews(savedInstanceState: Bundle?) {
        findViewById<ImageSwitcher>(ViewIds.imgLike).setImageResource(R.drawable.img_vod_like)
        findViewById<ImageSwitcher>(ViewIds.imgLike).setInAnimation(this, R.anim.scale_up)

        findViewById<FrameLayout>(ViewIds.frameCommentCount).setOnClickListener(createButtonClickListener())
        findViewById<ImageSwitcher>(ViewIds.imgLike).setOnClickListener(createButtonClickListener())
        findViewById<ImageView>(ViewIds.imgShare).setOnClickListener(createButtonClickListener())
        findViewById<AppCompatButton>(ViewIds.btnSubscribe).setOnClickListener(createButtonClickListener())

        ScreenUtil.setViewHeightWithPadding(this, 1.78f, findViewById<FrameLayout>(ViewIds.layoutVideo), 0)

        // The selector picks between the two favourite images by the button's selected state. It
        // starts unselected until channel data reports the real subscription.
        DrawableUtils.setSelectorButton(this, findViewById<AppCompatButton>(ViewIds.btnSubscribe), R.drawable.img_vod_favorite_white, R.drawable.img_vod_favorite)
        findViewById<AppCompatButton>(ViewIds.btnSubscribe).isSelected = false
        showTitleWithBack()
        setTitle("ดูย้อนหลัง")
        observeViewModel()
        setupStateSwitcher()
        setupRecyclerView()
        (getBaseViewModel() as VodPlayViewModel).initFromBundle(intent.extras)
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        val playView = (getBaseViewModel() as VodPlayViewModel).getEmbedPlayer().value
        if (playView != null) {
            // The active player consumes the back press while it is in fullscreen
            var exit = false
            // Sources other than the two handled names leave exit false, so the activity closes as
            // usual.
            when (playView.vodPlay?.source) {
                "youtube" -> {
                    exit = youtubePlayer.exitFullscreen()
                }
                "dailymotion" -> {
                    exit = dailyPlayer.exitFullscreen()
                }
            }
            if (!exit) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        // Set on every start rather than once at creation, so the ad popup manager knows this page
        // is showing again after returning from another screen.
        AdPopupManager.instance.currentPage = "rerun_play"
    }

    override fun onDestroy() {
        // Disposed before super so no bus event reaches the activity while it is being torn down.
        busSubscriptions.dispose()
        super.onDestroy()
    }

    @SuppressLint("CheckResult")
    private fun observeViewModel() {
        (getBaseViewModel() as VodPlayViewModel).getMessageLiveData().observe(this, {
            DialogHelper.showDialog(this, getString(R.string.all_failed),
                    it, getString(R.string.all_try_again), null)
        })
        (getBaseViewModel() as VodPlayViewModel).getLoadingLiveData().observe(this, {
            switcher.showLoading()
        })

        (getBaseViewModel() as VodPlayViewModel).getDismissLiveData().observe(this, {
            switcher.showEmpty()
        })
        (getBaseViewModel() as VodPlayViewModel).getEpisodes().observe(this, {
            // Content is shown before binding, so the header and list are visible as soon as they
            // are filled.
            switcher.showContent()
            bindChannel(it)
        })
        (getBaseViewModel() as VodPlayViewModel).getEmbedPlayer().observe(this, {
            findViewById<LinearLayout>(ViewIds.linearVideoDetail).show()
            bindVideoDetail(it)
            playVideo(it.vodPlay)
        })
        (getBaseViewModel() as VodPlayViewModel).getEpisodeChanged().observe(this, {
            bindLikeFrom(it)
        })
        (getBaseViewModel() as VodPlayViewModel).getSubscriptionChanged().observe(this, {
            bindSubscribe(it)
        })
        (getBaseViewModel() as VodPlayViewModel).getItemChanged().observe(this, {
            // A row update replaces the adapter item at the given position and redraws only that
            // row. The position must be a valid index into the adapter's list, and a null episode
            // leaves the list untouched.
            if (it.vodPlay != null) {
                adapter.getItems()[it.position] = it.vodPlay!!
                adapter.notifyItemChanged(it.position)
            }
        })
        (getBaseViewModel() as VodPlayViewModel).getPlayCommand().observe(this, {
            // Handled the same way as item changes: only the row at the given position is replaced
            // and redrawn.
            if (it.vodPlay != null) {
                adapter.getItems()[it.position] = it.vodPlay!!
                adapter.notifyItemChanged(it.position)
            }
        })
        (getBaseViewModel() as VodPlayViewModel).getWebPlayer().observe(this, {
            // Episodes that must play on the web hide the embedded frame and detail block, then
            // open the episode link outside the activity.
            findViewById<FrameLayout>(ViewIds.layoutVideo).hide()
            findViewById<LinearLayout>(ViewIds.linearVideoDetail).hide()
            UrlOpener.openUrlFromFragment(this@VodPlayActivity, it.vodPlay?.link)
        })
        (getBaseViewModel() as VodPlayViewModel).getUnauthorized().observe(this, {
            showLoginPolicy()
        })
        (getBaseViewModel() as VodPlayViewModel).getCloseEvent().observe(this, {
            stopPlayers()
        })

        // Any ViewContainer posted on the bus hides the keyboard for the view it carries and
        // slides the comment sheet away.
        busSubscriptions.add(RxBus.getLazyInstance().toObservable(ViewContainer::class.java).subscribe {
            KeyboardUtils.hideKeyboard(this@VodPlayActivity, it.view)
            hideComment()
        })

        // Comment count text from VodStringEvent overrides the count bound from the current
        // episode.
        busSubscriptions.add(RxBus.getLazyInstance().toObservable(VodStringEvent::class.java).subscribe {
            updateCommentCount(it.text)
        })
    }

    private fun setupStateSwitcher() {
        // The switcher moves between the content frame, the shimmer placeholder and the empty
        // state with 500 ms transitions.
        switcher = StateSwitcher.Builder(this).contentView(findViewById<FrameLayout>(ViewIds.frameContent))
                .loadingView(findViewById<ShimmerFrameLayout>(ViewIds.shimPlaceholder))
                .emptyView(findViewById<StateLayoutView>(ViewIds.stateEmpty)).duration(500L).build()
    }

    private fun setupRecyclerView() {
        adapter = VodChannelsAdapter()
        adapter.setOnItemClickListener(createItemClickListener())
        findViewById<RecyclerView>(ViewIds.recycleList).layoutManager = LinearLayoutManager(this)
        // Adds 48 dp of spacing between list items, converted to pixels for this screen's density.
        findViewById<RecyclerView>(ViewIds.recycleList).addItemDecoration(com.library.recycler.item.decoration.HorizontalSpaceDecoration(ScreenUtil.dpToPx(this, 48.0f)))
        findViewById<RecyclerView>(ViewIds.recycleList).adapter = adapter
        findViewById<RecyclerView>(ViewIds.recycleList).isNestedScrollingEnabled = false
    }

    /**
     * Fills the channel header and episode list from the first response, then hands the active
     * episode to the view model so it can choose what to play. A null channel skips the header and
     * list. A null playlist keeps the current list.
     */
    private fun bindChannel(data: VodChannelsPlayFirst) {
        if (data.channel != null) {
            val channel = data.channel

            findViewById<TextView>(ViewIds.tvChannelName).text = channel!!.channelTitle
            findViewById<TextView>(ViewIds.tvChannelSubscribe).text = "ติดตาม ${channel.subscriberCount}"
            // The subscription flag may be null here, and null counts as not subscribed for both
            // the selected state and the label.
            findViewById<AppCompatButton>(ViewIds.btnSubscribe).isSelected = channel.isSubscribed ?: false
            findViewById<AppCompatButton>(ViewIds.btnSubscribe).text = if (channel.isSubscribed == true) "กำลังติดตาม" else "ติดตาม"
            ImageLoader.loadUrlWithStyle(this@VodPlayActivity, channel.channelImgCover ?: "", 3, findViewById<ImageView>(ViewIds.imgChannelLogo))

            val items = channel.vodPlaylist
            if (items != null) {
                adapter.items = items
                adapter.notifyDataSetChanged()
            }
        }

        // Runs after the list is set, so any row update the view model emits for the selected
        // episode lands on a populated adapter.
        if (data.playActive != null) {
            (getBaseViewModel() as VodPlayViewModel).selectItem(data.playActive!!)
        }
    }

    private fun bindVideoDetail(pair: VodPlayActive) {
        if (pair.vodPlay != null) {
            val current = pair.vodPlay

            findViewById<TextView>(ViewIds.tvTitle).text = current!!.title
            findViewById<TextView>(ViewIds.tvLike).text = current.likeCount
            findViewById<AppCompatTextView>(ViewIds.tvView).text = current.viewCount
            findViewById<ImageSwitcher>(ViewIds.imgLike).setImageResource(if (current.isLiked == true) R.drawable.img_vod_like_active else R.drawable.img_vod_like)

            // Seeds the comment counter from the episode. Later VodStringEvent posts replace it
            // without rebinding the rest.
            updateCommentCount(current.commentCount)
        }
    }

    private fun updateCommentCount(count: String?) {
        findViewById<TextView>(ViewIds.tvCommentBottom).text = "Comment $count"
    }

    /**
     * After a like toggle only the like count and icon change; title and view count keep their
     * earlier values.
     */
    private fun bindLikeFrom(current: VodPlay) {
        findViewById<TextView>(ViewIds.tvLike).text = current.likeCount
        findViewById<ImageSwitcher>(ViewIds.imgLike).setImageResource(if (current.isLiked == true) R.drawable.img_vod_like_active else R.drawable.img_vod_like)
    }

    /**
     * Unlike the first-load model, the subscription flag here is read as a plain Boolean. Besides
     * updating the button, it keeps push-topic membership in step with it. Subscribing joins the
     * channel topic and unsubscribing leaves it. An empty topic key skips the push call but still
     * updates the button.
     */
    private fun bindSubscribe(channel: VodChannelsTemp) {
        findViewById<TextView>(ViewIds.tvChannelSubscribe).text = "ติดตาม ${channel.subscriberCount}"
        findViewById<AppCompatButton>(ViewIds.btnSubscribe).isSelected = channel.isSubscribed
        findViewById<AppCompatButton>(ViewIds.btnSubscribe).text = if (channel.isSubscribed) "กำลังติดตาม" else "ติดตาม"
        if (channel.isSubscribed) {
            if (channel.topic.isNotEmpty()) {
                PushTopics.getLazyInstance().subscribe(this, *arrayOf(channel.topic))
            }
        } else {
            if (channel.topic.isNotEmpty()) {
                PushTopics.getLazyInstance().unsubscribe(this, channel.topic)
            }
        }
    }

    /**
     * Opens the sheet only when an episode is currently loaded. It replaces whatever is in the
     * comment frame under the tag "comment" so hideComment can find it later.
     * commitAllowingStateLoss lets the transaction go through even after the activity's state has
     * been saved.
     */
    private fun openCommentSheet() {
        val current = (getBaseViewModel() as VodPlayViewModel).getEmbedPlayer().value
        if (current != null) {
            val data = current.vodPlay
            if (data != null) {
                supportFragmentManager.beginTransaction().setCustomAnimations(
                        R.anim.video_slide_in_up,
                        R.anim.video_slide_in_down,
                        R.anim.video_slide_out_down,
                        R.anim.video_slide_out_up)
                        .replace(R.id.frameComment, CommentFragment.newInstance(data), "comment").commitAllowingStateLoss()
            }
        }
    }

    /**
     * The sheet is hidden rather than removed, so the fragment stays in the manager until the next
     * openCommentSheet replaces it.
     */
    private fun hideComment() {
        val fragment = supportFragmentManager.findFragmentByTag("comment")
        if (fragment != null) {
            supportFragmentManager.beginTransaction().setCustomAnimations(
                    R.anim.video_slide_in_up,
                    R.anim.video_slide_in_down,
                    R.anim.video_slide_out_down,
                    R.anim.video_slide_out_up)
                    .hide(fragment).commit()
        }
    }

    /**
     * A null episode or a source other than the two handled names starts no player and leaves the
     * frame as it was.
     */
    private fun playVideo(info: VodPlay?) {
        if (info != null) {
            when (info.source) {
                "youtube" -> {
                    playYoutube(info.link)
                }
                "dailymotion" -> {
                    playDailymotion(info.link)
                }
            }
        }
    }

    /**
     * Both managers are released whichever one was active, then any views they left in the frame
     * are removed so the next player attaches to an empty container.
     */
    private fun stopPlayers() {
        dailyPlayer.release()
        youtubePlayer.release(supportFragmentManager)

        findViewById<FrameLayout>(ViewIds.layoutVideo).removeAllViews()
    }

    private fun playDailymotion(videoId: String?) {
        // Stops whatever was playing before attaching. With a null or empty id the frame is left
        // empty and nothing is loaded.
        stopPlayers()
        if (!videoId.isNullOrEmpty()) {
            findViewById<FrameLayout>(ViewIds.layoutVideo).show()
            dailyPlayer.attach(this, lifecycle, findViewById<FrameLayout>(ViewIds.layoutVideo))
            dailyPlayer.setAutoPlay(true)
            dailyPlayer.loadVideo(videoId)
        }
    }

    private fun playYoutube(videoId: String?) {
        // Shows the frame, then passes the id, lifecycle and fragment manager to the YouTube
        // manager, which builds and loads the player in that frame.
        findViewById<FrameLayout>(ViewIds.layoutVideo).show()
        youtubePlayer.setup(this, lifecycle, supportFragmentManager, findViewById<FrameLayout>(ViewIds.layoutVideo), videoId)
    }

    private fun shareVideo() {
        // Sharing uses the loaded episode's share URL as plain text through the system chooser.
        // Nothing happens when no episode is loaded.
        val current = (getBaseViewModel() as VodPlayViewModel).getEmbedPlayer().value
        if (current != null) {
            val video = current.vodPlay
            if (video != null) {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, video.shareUrl)
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share with friends")
                sendIntent.type = "text/plain"
                startActivity(Intent.createChooser(sendIntent, "Share with friends"))
            }
        }
    }

    /**
     * A tapped row first stops YouTube playback, then passes its position and episode to the view
     * model, which decides whether and how it plays.
     */
    private fun createItemClickListener(): ((VodPlay, Int) -> Unit) = { data, i ->
        youtubePlayer.stop()
        (getBaseViewModel() as VodPlayViewModel).validateItem(VodPlayActive(i, data))
    }

    /**
     * One listener serves all four controls by branching on the view id. Comment, like and
     * subscribe act only for a logged-in profile and otherwise go to the view model's unauthorized
     * event. Share needs no login.
     */
    private fun createButtonClickListener(): View.OnClickListener = View.OnClickListener {
        when (it.id) {
            R.id.frameCommentCount -> {
                if (ProfileAuth.instance.isLoggedIn()) {
                    openCommentSheet()
                } else {
                    (getBaseViewModel() as VodPlayViewModel).getUnauthorized().call()
                }
            }
            R.id.imgLike -> {
                if (ProfileAuth.instance.isLoggedIn()) {
                    (getBaseViewModel() as VodPlayViewModel).toggleLike()
                } else {
                    (getBaseViewModel() as VodPlayViewModel).getUnauthorized().call()
                }
            }
            R.id.imgShare -> shareVideo()
            R.id.btnSubscribe -> {
                if (ProfileAuth.instance.isLoggedIn()) {
                    (getBaseViewModel() as VodPlayViewModel).toggleSubscribe()
                } else {
                    (getBaseViewModel() as VodPlayViewModel).getUnauthorized().call()
                }
            }
        }
    }

    /**
     * Notifications that arrive while this screen is active are shown through NotificationHelper,
     * with no other screen change.
     */
    override fun onReceiveNotification(param: FirebaseDataDao) {
        Log.d(tag, "onReceiveNotification")
        NotificationHelper.showNotification(this, param)
    }

    /**
     * Only logs; the new intent's extras are not read, so the current episode and list stay as
     * they are.
     */
    override fun onNewIntent(intent: Intent) {
        Log.d(VodPlayActivity::class.java.simpleName, "onNewIntent")
    }
}

// The view model's events and the models' fields under the names this screen reads them by
private fun VodPlayViewModel.getMessageLiveData() = messageLiveData
private fun VodPlayViewModel.getLoadingLiveData() = loadingLiveData
private fun VodPlayViewModel.getDismissLiveData() = dismissLiveData
private fun VodPlayViewModel.getEpisodes() = episodes
private fun VodPlayViewModel.getEmbedPlayer() = embedPlayer
private fun VodPlayViewModel.getEpisodeChanged() = episodeChanged
private fun VodPlayViewModel.getSubscriptionChanged() = subscriptionChanged
private fun VodPlayViewModel.getItemChanged() = itemChanged
private fun VodPlayViewModel.getPlayCommand() = playCommand
private fun VodPlayViewModel.getWebPlayer() = webPlayer
private fun VodPlayViewModel.getUnauthorized() = unauthorized
private fun VodPlayViewModel.getCloseEvent() = closeEvent
private fun VodChannelsAdapter.getItems() = items
private fun SingleLiveEvent<Unit>.call() = clear()
private val VodPlayActive.vodPlay get() = data
private val VodPlay.source get() = type
private val VodPlay.link get() = linkUrl
private val VodPlay.isLiked get() = likeStatus
private val VodChannelsPlayFirst.channel get() = vodChannels
private val VodChannelsPlayFirst.playActive get() = vodActive
private val VodChannelsPlay.subscriberCount get() = channelSubscribeCount
private val VodChannelsPlay.isSubscribed get() = channelSubscribeStatus
private val VodChannelsTemp.subscriberCount get() = channelSubscribeCount
private val VodChannelsTemp.isSubscribed get() = channelSubscribeStatus
private val VodChannelsTemp.topic get() = channelSubscribeKey
