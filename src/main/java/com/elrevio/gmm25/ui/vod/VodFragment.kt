/*
 * Runs the video-on-demand screen: a banner carousel that scrolls by itself, a continue-watching
 * row and a tab pager, all filled from the VodViewModel's LiveData streams. setupViews builds the
 * handler, the observers, the slide runnable, the state switcher and the three lists, then asks
 * the view model to load. The carousel is driven by one main-looper Runnable that re-posts itself
 * every SLIDE_DELAY. It starts on resume, on new banners and when progress hides, and stops on
 * pause and when progress shows. slidePosition is shared between that runnable and the banner
 * scroll listener, so automatic and manual scrolling stay in step.
 */
package com.elrevio.gmm25.ui.vod

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.MainToolbarFragment
import com.elrevio.gmm25.custom.extensions.getColorCompat
import com.elrevio.gmm25.custom.extensions.postDelayed
import com.elrevio.gmm25.custom.extensions.removeCallbacks
import com.elrevio.gmm25.custom.widget.RefreshHeaderView
import com.elrevio.gmm25.custom.widget.StateSwitcher
import com.elrevio.gmm25.banner.BannerDao
import com.elrevio.gmm25.vod.banner.VodTabDao
import com.elrevio.gmm25.vod.item.VodInfoItem
import com.elrevio.gmm25.vod.watching.VodWatchingDao
import com.elrevio.gmm25.ui.profile.setting.SettingActivity
import com.elrevio.gmm25.ui.vod.adapter.VodBannerAdapter
import com.elrevio.gmm25.ui.vod.adapter.VodCardAdapter
import com.elrevio.gmm25.ui.vod.adapter.VodPagerAdapter
import com.elrevio.gmm25.ui.vod.event.VodLoadingEvent
import com.elrevio.gmm25.ui.vod.play.VodPlayActivity
import com.elrevio.gmm25.ui.vod.watching.WatchingActivity
import com.elrevio.gmm25.util.Analytics
import com.elrevio.gmm25.util.ContentNavigator
import com.elrevio.gmm25.util.DialogHelper
import com.elrevio.gmm25.util.RxBus
import com.elrevio.gmm25.util.UrlOpener
import com.google.android.material.tabs.TabLayout
import com.library.recycler.item.decoration.DividerDecoration
import com.library.recycler.item.decoration.HorizontalSpaceDecoration
import com.library.recycler.item.decoration.SpaceDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_vod.*

class VodFragment : MainToolbarFragment<VodViewModel>() {

    companion object

    // Assigned in initBannerList; the slide runnable reads its items, so it must exist before the
    // first delayed slide fires.
    private lateinit var bannerAdapter: VodBannerAdapter
    private lateinit var vodWatchingAdapter: VodCardAdapter
    private lateinit var vodPageAdapter: VodPagerAdapter

    // Created on the main looper in setupViews; the slide runnable is posted to and removed from
    // it.
    private var handler: Handler? = null
    private var runnable: Runnable? = null
    // Built in initStateSwitcher; each show* method calls showContent so the placeholder gives way
    // once any section has data.
    private lateinit var switcher: StateSwitcher
    override fun getLayoutId(): Int {
        return R.layout.fragment_vod
    }

    override fun createViewModel(): VodViewModel {
        return VodViewModel()
    }

    private val TAG = "VodFragment"
    // Tab index saved when a pull-to-refresh starts and reapplied in showTabs after the reloaded
    // tabs replace the old ones, so a reload keeps the same tab selected.
    private var currentPage: Int = 0
    // Milliseconds between two automatic banner steps, and also the wait before the first step
    // after every start.
    private var SLIDE_DELAY: Long = 5000L


    override fun onResume() {
        super.onResume()
        onStartSlide()
    }

    override fun onPause() {
        super.onPause()
        onStopSlide()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // The handler is created before the runnable that posts through it, and loadVodList comes
    // last, after every view and adapter its results feed has been built.
    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        Analytics.lazyInstance.logEvent("page_rerun", "view", "view")

        // context!! throws if the fragment is not attached when the views are set up.
        refreshRerun.setRefreshHeader(RefreshHeaderView(context!!))
        refreshRerun.setOnRefreshListener(refreshListener)
        tvMore.setOnClickListener(clickListener)

        handler = Handler(Looper.getMainLooper())
        setProfileClickListener(clickListener)
        updateProfileImage()

        observeViewModel()
        initSlideRunnable()
        initStateSwitcher()
        initBannerList()
        initWatchingList()
        initPager()
        viewModel.loadVodList()
    }

    // Passes the visibility callback's loading flag straight to the view model.
    override fun onFragmentVisible(isLoading: Boolean) {
        viewModel.setProgressVisible(isLoading)
    }

    @SuppressLint("CheckResult")
    private fun observeViewModel() {

        // Each error message opens a dialog with a try-again button bound to retryAction.
        viewModel.messageLiveData.observe(this@VodFragment, Observer {
            DialogHelper.showDialog(activity,
                getString(R.string.all_failed),
                it,
                getString(R.string.all_try_again), retryAction)
        })
        viewModel.loadingLiveData.observe(this@VodFragment, Observer {
            switcher.showLoading()
        })
        viewModel.dismissLiveData.observe(this@VodFragment, Observer {
            switcher.dismissLoading()
        })

        // Ends the pull-to-refresh animation once a load has finished.
        viewModel.loadingDone.observe(this@VodFragment, Observer {
            refreshRerun.finishRefresh()
        })
        viewModel.featuredList.observe(this@VodFragment, Observer {
            showTabs(it)
        })
        viewModel.bannerList.observe(this@VodFragment, Observer {
            showBanners(it)
        })

        // Header text is white when the banner block is gone and blue otherwise, and it follows
        // the visibility just applied.
        viewModel.bannerVisibility.observe(this@VodFragment, Observer {
            linearBanner.visibility = it
            context?.let {ctx ->
                tvHeader.setTextColor(ctx.getColorCompat(if (linearBanner.visibility == View.GONE) R.color.colorWhite else R.color.colorBlue))
            }
        })
        viewModel.featuredVisibility.observe(this@VodFragment, Observer {
            tabView.visibility = it
        })

        viewModel.continueWatchingVisibility.observe(this@VodFragment, Observer {
            linearHeader.visibility = it
        })

        viewModel.continueWatchingList.observe(this@VodFragment, Observer {
            showWatching(it)
        })

        // Shown progress pauses the carousel and hidden progress restarts it with a full delay.
        viewModel.showProgressEvent.observe(this@VodFragment, Observer {
            onStopSlide()
        })
        viewModel.hideProgressEvent.observe(this@VodFragment, Observer {
            onStartSlide()
        })

        viewModel.videoPlayEvent.observe(this@VodFragment, Observer {
            openPlayPage(it)
        })



        // The link is opened only while the fragment has an activity.
        viewModel.webPlayEvent.observe(this@VodFragment, Observer {
            activity?.let {ctx ->
                UrlOpener.openUrl(ctx, it.linkUrl)
            }

        })
        // The subscription goes into disposables; isAdded keeps the callback from touching
        // refreshRerun while the fragment is detached.
        disposables.add(RxBus.instance
            .toObservable(VodLoadingEvent::class.java)
            .subscribe(Consumer {
                if (isAdded()){
                    refreshRerun.setEnableRefresh(it.isLoading)
                }
            }))
    }

    private val retryAction: () -> Unit
        get() = {
        }


    // Switches among coordinator, shimmer placeholder and empty view with 500 ms transitions.
    private fun initStateSwitcher() {
        switcher = StateSwitcher.Builder(context!!)
            .setCoordinator(coordinator)
            .setPlaceholder(shimPlaceholder)
            .setEmptyView(stateEmpty)
            .setDuration(500L)
            .build()
    }

    // With 3 banners, slidePosition steps 0→1→2→0, and every step logs a banner view and reports
    // it to the view model. The runnable re-posts itself only while there is more than one banner,
    // so with zero or one the loop stops until onStartSlide posts it again.
    private fun initSlideRunnable(){
        runnable = Runnable {
            if (bannerAdapter.getItemCount() > 1) { // for single item, we don't need to auto-slide.
                slidePosition = if (slidePosition == bannerAdapter.getItemCount() - 1) 0 else slidePosition + 1
                recycleBanner.smoothScrollToPosition(slidePosition)
                val data: BannerDao = bannerAdapter.items[slidePosition]
                Analytics.lazyInstance.logEvent("page_rerun", "banners_view", data.id.toString() + "_" + data.title)
                viewModel.sendBannerView(data)
                handler.postDelayed(runnable, SLIDE_DELAY)
            }
        }
    }

    // PagerSnapHelper makes each swipe settle on a single banner, the indicator tracks the same
    // RecyclerView, and scrollBanner copies the settled position back into slidePosition.
    private fun initBannerList() {
        bannerAdapter = VodBannerAdapter()
        bannerAdapter.setOnItemClickListener(onBannerClick)
        recycleBanner.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recycleBanner.adapter = bannerAdapter
        recycleBanner.addItemDecoration(
            SpaceDecoration(resources.getDimensionPixelOffset(R.dimen.default_margin_padding_large)))
        recycleBanner.addItemDecoration(
            HorizontalSpaceDecoration(resources.getDimensionPixelOffset(R.dimen.default_margin_padding_large)))
        recycleBanner.addOnScrollListener(scrollBanner)
        PagerSnapHelper().attachToRecyclerView(recycleBanner)
        indicator.attachToRecyclerView(recycleBanner)
    }

    // Horizontal card row with a drawable divider plus the same large spacing used by the banners.
    private fun initWatchingList() {
        vodWatchingAdapter = VodCardAdapter()
        vodWatchingAdapter.setClickListener(onWatchingClick)
        recycleWatching.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recycleWatching.adapter = vodWatchingAdapter
        recycleWatching
            .addItemDecoration(DividerDecoration(androidx.core.content.ContextCompat.getDrawable(context!!, R.drawable.shape_rect_divider_normal)))
        recycleWatching
            .addItemDecoration(SpaceDecoration(resources.getDimensionPixelOffset(R.dimen.default_margin_padding_large)))
        recycleWatching
            .addItemDecoration(HorizontalSpaceDecoration(resources.getDimensionPixelOffset(R.dimen.default_margin_padding_large)))
    }



    // setupWithViewPager makes the tab titles follow the pager adapter's pages.
    private fun initPager(){

        vodPageAdapter = VodPagerAdapter(childFragmentManager)
        pagerView.adapter = vodPageAdapter
        tabView.setupWithViewPager(pagerView)

    }

    // Restarting the slide here makes the timer count from the new data instead of an earlier
    // post.
    private fun showBanners(data: ArrayList<BannerDao>) { // Vod banner
        switcher.showContent()
        bannerAdapter.items = data
        bannerAdapter.notifyDataSetChanged()
        onStartSlide()
    }

    // Replaces the whole list and redraws the row with notifyDataSetChanged.
    private fun showWatching(data: ArrayList<VodWatchingDao>) { // Vod watchlist
        switcher.showContent()

        vodWatchingAdapter.items = data
        vodWatchingAdapter.notifyDataSetChanged()
    }

    // If the tabItem integer is N, more than N tabs scroll; N or fewer are fixed, and fewer than N
    // also fill the width.
    private fun showTabs(data: ArrayList<VodTabDao>) { // Vod Tab
        switcher.showContent()

        tabView.tabMode = if (data.size > resources.getInteger(R.integer.tabItem)) TabLayout.MODE_SCROLLABLE
        else TabLayout.MODE_FIXED
        if(data.size < resources.getInteger(R.integer.tabItem))
            tabView.tabGravity = TabLayout.GRAVITY_FILL
        vodPageAdapter.tabs = data
        vodPageAdapter.notifyDataSetChanged()
        // Restores the tab saved by the last refresh, which is 0 on first load.
        pagerView.currentItem = currentPage
    }


    // The whole item goes in as the "data" extra and its itemType as "type" for the player
    // activity to read.
    private fun openPlayPage(data: VodInfoItem) {
        val intent = Intent(context, VodPlayActivity::class.java)
        intent.putExtra("data", data)
        intent.putExtra("type", data.itemType)
        startActivity(intent)
    }



    // Removing before posting keeps at most one pending slide, so repeated starts never run two
    // timers at once.
    private fun onStartSlide() {
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, SLIDE_DELAY)
    }

    private fun onStopSlide() {
        handler.removeCallbacks(runnable)
    }


    // Each read of this getter builds a new listener; setupViews reads it once.
    private val refreshListener: OnRefreshListener
        get() = object : OnRefreshListener {

        override fun onRefresh(refreshLayout: RefreshLayout) {
            // The current tab is saved before the reload, and the continue-watching header stays
            // hidden until continueWatchingVisibility sets it again.
            currentPage = pagerView.currentItem
            linearHeader.visibility = View.GONE
            viewModel.loadVodList()
        }
    }

    // One listener serves both the profile image and the "more" link, dispatched by view id.
    private val clickListener: View.OnClickListener
        get() = View.OnClickListener { v ->
        when (v.id) {
            R.id.imgProfile -> {
                startActivity(Intent(activity, SettingActivity::class.java))
            }
            R.id.tvMore -> {
                Analytics.lazyInstance.logEvent("page_rerun",
                    "view_continue_watching",
                    "view")
                startActivity(Intent(activity, WatchingActivity::class.java))
            }
        }
    }

    // Logs the episode id and title, then leaves the choice between native and web playback to the
    // view model, which answers through videoPlayEvent or webPlayEvent.
    private val onWatchingClick: ((it: VodWatchingDao) -> Unit)
        get() = {

        Analytics.lazyInstance.logEvent("page_rerun",
            "view_play",
            it.epID.toString() + "_" + it.title)

        viewModel.routePlayback(it)

    }

    // Reports the click to the view model and analytics before ContentNavigator opens the banner's
    // target.
    private val onBannerClick: ((it: BannerDao) -> Unit)
        get() = {
        viewModel.sendBannerClick(it)
        Analytics.lazyInstance.logEvent("page_rerun", "banners_click", it.id.toString() + "_" + it.title)
        ContentNavigator.navigate(activity, it)
    }

    // Index of the banner the carousel treats as current; the runnable advances it and
    // scrollBanner overwrites it after a swipe settles.
    private var slidePosition = 0

    private val scrollBanner
        get() = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // When no banner is fully visible this yields RecyclerView.NO_POSITION (-1), and the
            // next automatic step then moves from -1 to 0.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                run { slidePosition = (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition() }
            }
        }
    }


}
