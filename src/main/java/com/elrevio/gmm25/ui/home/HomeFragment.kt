/*
 * Runs the home screen. setupViews lays out the pull-to-refresh list, the rounded live-player
 * frame and the now-showing card, registers observers on HomeViewModel and then asks it to load.
 * Each value the view model emits becomes one UI change: a state switch, new list rows, adding or
 * removing the live player child fragment, filling the now-showing card, a dialog or an activity
 * launch. User actions from the adapter, pull-to-refresh and tab reselection flow back into the
 * view model, which decides what to emit next. Lifecycle and visibility changes are passed to both
 * the view model and the player child.
 */
package com.elrevio.gmm25.ui.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.MainToolbarFragment
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.home.dao.ProgramNowShowing
import com.elrevio.gmm25.feed.item.NewsItem
import com.elrevio.gmm25.feed.item.VodRerunItem
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.vod.item.VodInfoItem
import com.elrevio.gmm25.custom.widget.RefreshHeaderView
import com.elrevio.gmm25.custom.widget.StateSwitcher
import com.elrevio.gmm25.util.Analytics
import com.elrevio.gmm25.util.BackgroundClearer
import com.elrevio.gmm25.util.DialogHelper
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.PushTopics
import com.elrevio.gmm25.util.RxBus
import com.elrevio.gmm25.util.ScreenUtil
import com.elrevio.gmm25.util.SpanUtils
import com.elrevio.gmm25.util.UrlOpener
import com.elrevio.gmm25.util.ViewClipper
import com.elrevio.gmm25.ui.home.adapter.HomeAdapter
import com.elrevio.gmm25.ui.home.player.HomePlayerFragment
import com.elrevio.gmm25.ui.main.MainViewModel
import com.elrevio.gmm25.ui.main.BackPressHandler
import com.elrevio.gmm25.ui.main.FragmentVisibilityListener
import com.elrevio.gmm25.ui.main.wrapper.TabReselectedEvent
import com.elrevio.gmm25.ui.news.detail.NewsDetailActivity
import com.elrevio.gmm25.ui.profile.setting.SettingActivity
import com.elrevio.gmm25.ui.vod.play.VodPlayActivity
import kotlinx.android.synthetic.main.fragment_home.*
import java.io.Serializable
import java.util.ArrayList

class HomeFragment : MainToolbarFragment<HomeViewModel>() {

    private val logTag = "HomeFragment"

    /**
     * Assigned in setupAdapter and setupSwitcher during setupViews; any observer or callback that
     * touches them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: HomeAdapter
    private lateinit var switcher: StateSwitcher

    /**
     * Scoped to the host activity, so it is the same instance the activity and sibling fragments
     * get; only assigned when an activity is attached in onCreate, and used by the rerun action to
     * change the selected navigation tab.
     */
    private lateinit var mainViewModel: MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let {
            mainViewModel = ViewModelProviders.of(it).get(MainViewModel::class.java)
        }

    }

    override fun createViewModel(): HomeViewModel {
        return HomeViewModel()
    }

    /**
     * Unchecked cast of the base class's viewModel; every call here asks for HomeViewModel, which
     * matches what createViewModel supplies.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> getViewModel(): T = viewModel as T

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        Analytics.getLazyInstance()
            .logEvent("page_home","view","view")

        // context!! throws if the fragment is not attached when views are set up.
        refreshHome.setRefreshHeader(RefreshHeaderView(context!!))
        refreshHome.setOnRefreshListener(createRefreshListener())

        ScreenUtil.setVideoViewSize(context, R.dimen.default_margin_padding_large, frameRectPlayer)
        ViewClipper.applyRoundedOutline(context!!, frameRectPlayer)

        ScreenUtil.setViewSize(context!!, 4f, 6f, imgChannelsImage)

        setProfileClickListener(createClickListener())

        // The observers use adapter and switcher, which are assigned just after this call;
        // LiveData hands values to an owner only while it is at least started, so this works only
        // if setupViews runs before the fragment starts.
        observeViewModel()
        setupAdapter()
        setupSwitcher()

        updateProfileImage()

        // Loading is requested last, after the views, observers, adapter and switcher all exist to
        // receive the results.
        getViewModel<HomeViewModel>().loadHome()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.d(logTag,"")
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        Log.d(logTag,"")
    }

    /**
     * Gives the embedded live player the first chance to consume back; false, including when no
     * player is attached, leaves the press to the caller.
     */
    override fun handleBackPress(): Boolean {
        val playerFragment = childFragmentManager.findFragmentById(R.id.framePlayer)
        return if (playerFragment is BackPressHandler) {
            playerFragment.handleBackPress()
        }else {
            false
        }
    }

    /**
     * The flag is forwarded unchanged to the player child, when one is present, and then to the
     * view model.
     */
    override fun onFragmentVisible(loading: Boolean) {
        Log.d(logTag,"onFragmentVisible $loading")

        val playerFragment = childFragmentManager.findFragmentById(R.id.framePlayer)
        if (playerFragment is FragmentVisibilityListener) {
            playerFragment.onFragmentVisible(loading)
        }

        getViewModel<HomeViewModel>().setFragmentVisible(loading)

    }

    /**
     * Marks the screen inactive and stops view model updates; onResume only sets active again and
     * calls nothing that restarts them.
     */
    override fun onPause() {
        super.onPause()
        getViewModel<HomeViewModel>().setActive(false)
        getViewModel<HomeViewModel>().stopUpdates()
    }

    override fun onResume() {
        super.onResume()
        getViewModel<HomeViewModel>().setActive(true)
    }

    private fun setupAdapter() {
        adapter = HomeAdapter()
        // Callback order is rerun, play, news, matching the three factories below.
        adapter.setActions(createRerunAction(),createPlayAction(),createNewsAction())

        recycleHome.adapter = adapter
        recycleHome.layoutManager = LinearLayoutManager(context)
        recycleHome.addOnScrollListener(createScrollListener())
    }

    private fun setupSwitcher() {
        // Switches between the content layout, the placeholder shown while loading and the empty
        // view, using a 2000 ms duration.
        switcher = StateSwitcher.Builder(context!!)
            .setContentView(linearHomeContent)
            .setPlaceholder(linearPlaceholder)
            .setEmptyView(stateEmpty)
            .setDuration(2000L)
            .build()

    }

    @SuppressLint("CheckResult")
    private fun observeViewModel() {
        // Each failure message opens a dialog whose button calls reload on the view model.
        getViewModel<HomeViewModel>().failedMessage().observe(this, Observer<String> {
            val activity: Activity? = activity

            val title = getString(R.string.all_failed)
            val btnAction = getString(R.string.all_try_again)

            DialogHelper
                .showDialog(activity,title,it,btnAction,createRetryAction())
        })

        // The Boolean value is ignored: both true and false switch to the loading placeholder.
        getViewModel<HomeViewModel>().loadingState().observe(this, Observer<Boolean> { switcher.showLoading() })
        getViewModel<HomeViewModel>().emptyState().observe(this, Observer<Unit> { switcher.showEmpty() })
        // Content is shown before the rows are set, so an empty list still shows the content
        // layout with the previous rows.
        getViewModel<HomeViewModel>().homeItems().observe(this, Observer<ArrayList<ItemTypeParcel>> {
            switcher.showContent()
            showItems(it)
        })

        getViewModel<HomeViewModel>().liveUrl().observe(this, Observer<String> {
            switcher.showContent()
            showLive(it)
        })

        getViewModel<HomeViewModel>().liveStopped().observe(this, Observer<Unit> {
            switcher.showContent()
            hideLive()
        })

        getViewModel<HomeViewModel>().nowShowing().observe(this, Observer<ProgramNowShowing?> {
            switcher.showContent()
            showNowShowing(it)
        })

        // Ends the refresh header animation whatever Boolean arrives.
        getViewModel<HomeViewModel>().refreshFinished().observe(this, Observer<Boolean> {
            refreshHome.finishRefresh()
        })

        getViewModel<HomeViewModel>().scrollTop().observe(this, Observer<Unit> {
            recycleHome.smoothScrollToPosition(0)
        })

        getViewModel<HomeViewModel>().newsDetail().observe(this, Observer<NewsInfoDao> {
            val intent = Intent(activity, NewsDetailActivity::class.java)
            // The detail screen receives the item as a Parcelable extra under "data".
            intent.putExtra("data",it as Parcelable?)
            startActivity(intent)
        })

        getViewModel<HomeViewModel>().openLink().observe(this, Observer<String> {
            activity?.apply {
                UrlOpener.openUrlFromFragment(this,it)
            }
        })

        getViewModel<HomeViewModel>().youtubeWarning().observe(this, Observer<String> {
            val title = getString(R.string.text_warning_app_youtube)
            // The dialog's action opens the emitted link through UrlOpener.
            DialogHelper.showMessage(activity,title,createLiveAction(it))
        })

        getViewModel<HomeViewModel>().vodPlay().observe(this, Observer<VodInfoItem> {
            openVodPlayer(it)
        })

        // Unlike vodPlay, which opens the in-app player, this opens the item's linkUrl outside it.
        getViewModel<HomeViewModel>().vodLink().observe(this, Observer<VodInfoItem> {
            activity?.apply {
                UrlOpener.openUrlFromFragment(this,it.linkUrl)
            }
        })


        // The subscription is stored in disposables; the isAdded check drops reselect events that
        // arrive while the fragment is detached.
        disposables.add(RxBus.getLazyInstance()
            .toObservable(TabReselectedEvent::class.java)
            .subscribe{
                if (isAdded()) {
                    getViewModel<HomeViewModel>().onIndexSelected(it.index)
                }
            })

    }

    private fun showItems(items: ArrayList<ItemTypeParcel>) {
        // An empty list leaves the adapter's current rows in place.
        if (items.isNotEmpty()) {
            adapter.setItems(items)
        }
    }

    private fun showNowShowing(item: ProgramNowShowing?) {
        // A null program changes nothing, so the card keeps whatever visibility and text it had.
        item?.apply {

            val imgUrl = this.imgCover

            // Without a cover image the whole card is hidden rather than shown half filled.
            if (imgUrl.isNullOrEmpty()) {
                relNowShowing.visibility = View.GONE
            }else {
                relNowShowing.visibility = View.VISIBLE

                val views = arrayOf<View>(
                    tvChannelsName,
                    tvChannelsStatus,
                    tvChannelsTime)

                // The three text views have their backgrounds cleared before the text is written
                // into them.
                BackgroundClearer.clearBackgrounds(*views)

                tvChannelsName.text = this.title

                tvChannelsStatus.text = "now showing"
                setChannelInfo(this.categoryName,this.timeText,tvChannelsTime)

                ImageLoader.loadUrlWithStyle(context,imgUrl, 1,imgChannelsImage)
            }

        }

    }

    private fun showLive(url: String) {
        if (isAdded()) {
            imgLivePause.visibility = View.GONE
            // The player is added only when no fragment tagged "live" exists, so a later URL
            // emission is ignored while a player is attached. commitAllowingStateLoss lets this
            // run after state is saved, at the cost that the change may not survive a state
            // restore.
            val existFragment = childFragmentManager.findFragmentByTag("live")
            if(null == existFragment) {
                childFragmentManager
                    .beginTransaction()
                    .replace(R.id.framePlayer,
                        HomePlayerFragment.newInstance(url, getViewModel<HomeViewModel>().liveOption()),"live")
                    .commitAllowingStateLoss()
            }
        }
    }

    private fun hideLive() {
        if (isAdded()) {
            // In landscape the player gets a back press before it is removed.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                handleBackPress()
            }
            imgLivePause.visibility = View.VISIBLE

            // Removing by the "live" tag pairs with showLive, so the next URL emission can add a
            // fresh player.
            val existFragment = childFragmentManager.findFragmentByTag("live")
            existFragment?.let {
                childFragmentManager
                    .beginTransaction()
                    .remove(it)
                    .commitAllowingStateLoss()
            }
        }
    }

    /**
     * Builds a two-colour line: category "News" with time "10:00" gives "News" in pink followed by
     * " | 10:00" in grey; a null category yields just " | 10:00", and a null time yields "News |
     * ".
     */
    private fun setChannelInfo(category: String?, timeText: String?, target: TextView) {
        context?.apply {
            val samplespan = SpannableStringBuilder()

            samplespan.append(SpanUtils.colorSpan(category?:"", ContextCompat.getColor(this, R.color.colorPink)))
            samplespan.append(SpanUtils.colorSpan(" | "+(timeText?:""), ContextCompat.getColor(this, R.color.colorGrey)))

            // subSequence over the full length copies the whole builder into the text view.
            target.text = samplespan.subSequence(0, samplespan.length)

        }



    }

    private fun openVodPlayer(item: VodInfoItem) {
        val intent = Intent(context, VodPlayActivity::class.java)
        // The item travels twice, as a Parcelable under "data" and its itemType as a Serializable
        // under "type".
        intent.putExtra("data",item as Parcelable?)
        intent.putExtra("type",item.itemType as Serializable)
        startActivity(intent)
    }

    private fun createRetryAction(): () -> Unit {
        return { getViewModel<HomeViewModel>().reload() }
    }

    private fun createLiveAction(youtubeLink: String): () -> Unit {
        return {
            activity?.apply {
                UrlOpener.openUrlFromFragment(this,youtubeLink)
            }
        }
    }

    private fun createRerunAction(): () -> Unit {
        return {
            Analytics.getLazyInstance()
                .logEvent("page_rerun","view_continue_watching","view")
            // Setting the shared navigation value selects the video tab instead of starting an
            // activity here.
            mainViewModel.navigation().setValue(R.id.navigationVideo)
        }
    }

    private fun createPlayAction(): (item: VodRerunItem) -> Unit {
        return {
            Analytics.getLazyInstance()
                .logEvent("page_rerun","view_play","${it.epId}_${it.title}")

            // Google Play services availability and whether the YouTube app is installed are both
            // checked here and passed to the view model, which chooses how to play the rerun.
            val isGmsAvailable = PushTopics.getLazyInstance().isGmsAvailable(context!!)
            val isYoutubeInstalled = PushTopics.getLazyInstance().isAppInstalled(context!!,"com.google.android.youtube")
            getViewModel<HomeViewModel>().playRerun(it,isGmsAvailable,isYoutubeInstalled)
        }
    }

    private fun createNewsAction(): (item: NewsItem) -> Unit {
        return {
            Analytics.getLazyInstance()
                .logEvent("page_news","read","${it.id}_${it.title}")

            getViewModel<HomeViewModel>().openNews(it)
        }
    }

    private fun createClickListener(): View.OnClickListener {
        // Only imgProfile is handled; clicks from any other view id do nothing.
        return View.OnClickListener {
            when(it.id) {
                R.id.imgProfile -> {
                    startActivity(Intent(activity, SettingActivity::class.java))
                }
            }
        }
    }

    private fun createRefreshListener(): com.scwang.smartrefresh.layout.listener.OnRefreshListener {
        return com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            // Starts a reload and jumps to the top without animation; the view model's
            // refreshFinished emission ends the spinner.
            getViewModel<HomeViewModel>().refresh()
            recycleHome.scrollToPosition(0)
        }
    }

    private fun createScrollListener(): RecyclerView.OnScrollListener {
        return object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // pull-to-refresh only while the list is scrolled to its very top
                val topRowVerticalPosition = if (rv.childCount == 0) 0 else rv.getChildAt(0).top
                // Example: after scrolling, the first visible row's top at -40 disables refresh,
                // and back at 0 it enables it; an empty list counts as 0 and keeps refresh
                // enabled.
                refreshHome.isEnabled = topRowVerticalPosition >= 0
            }
        }
    }


}
