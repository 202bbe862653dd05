/*
 * Runs the news screen: a pull-to-refresh page with an auto-sliding banner carousel, a tabbed
 * pager of news lists and a search box that opens a search screen on top. setupViews wires the
 * views and listeners, subscribes to the view model's live data and then asks it to load, and the
 * view model answers through those observers with tabs, banners, visibility flags and failure
 * states. The carousel's position is shared between a Handler-posted runnable, which advances it
 * every slideInterval, and a scroll listener that resyncs it after manual swipes. Lifecycle
 * callbacks and view-model signals start and stop that runnable.
 */
package com.elrevio.gmm25.ui.news

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper

import com.facebook.FacebookSdk
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.MainToolbarFragment
import com.elrevio.gmm25.banner.BannerDao
import com.elrevio.gmm25.custom.widget.RefreshHeaderView
import com.elrevio.gmm25.custom.widget.StateSwitcher
import com.elrevio.gmm25.news.model.NewsTab
import com.elrevio.gmm25.ui.news.adapters.BannerAdapter
import com.elrevio.gmm25.ui.news.adapters.NewsPagerAdapter
import com.elrevio.gmm25.ui.news.search.SearchFragment
import com.elrevio.gmm25.ui.news.event.SearchKeywordEvent
import com.elrevio.gmm25.ui.news.event.ScrollTopEvent
import com.elrevio.gmm25.ui.profile.setting.SettingActivity
import com.elrevio.gmm25.util.Analytics
import com.elrevio.gmm25.util.ContentNavigator
import com.elrevio.gmm25.util.DialogHelper
import com.elrevio.gmm25.util.DrawableUtils
import com.elrevio.gmm25.util.KeyboardUtils
import com.elrevio.gmm25.util.RxBus
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.spacing.recyclerview.item.decoration.EdgeOffsetDecoration
import com.spacing.recyclerview.item.decoration.ItemOffsetDecoration

import kotlinx.android.synthetic.main.fragment_news.*

class NewsFragment : MainToolbarFragment<NewsViewModel>() {

    // Pager index saved when a pull-to-refresh starts and restored once the new tabs arrive, so a
    // reload keeps the user on the same tab; it stays 0 until the first refresh.
    private var currentPage: Int = 0
    // Index of the banner the carousel last moved to or settled on, written by both the slide
    // runnable and the scroll listener.
    private var slidePosition = 0
    // Milliseconds between automatic banner advances.
    private var slideInterval = 5000L
    // Nullable and set in setupViews, so startSlide and stopSlide do nothing before then.
    private var handler: Handler? = null
    private var slideRunnable: Runnable? = null
    private lateinit var bannerAdapter: BannerAdapter
    private lateinit var newPageAdapter: NewsPagerAdapter
    private lateinit var switcher: StateSwitcher

    override fun createViewModel(): NewsViewModel = NewsViewModel()

    override fun getLayoutId(): Int = R.layout.fragment_news

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        Analytics.getInstance().logEvent("page_news", "view", "view")

        refreshView.apply {
            setRefreshHeader(RefreshHeaderView(this@NewsFragment.context!!))
            setOnRefreshListener(createRefreshListener())
        }
        editSearch.setOnEditorActionListener(createEditorActionListener())
        btnCancel.setOnClickListener(createClickListener())
        // Must exist before any startSlide call, because every slide is posted through it.
        handler = Handler()
        setToolbarClickListener(createClickListener())
        initToolbar()
        observeViewModel()
        initSwitcher()
        initSlideRunnable()
        initBanner()
        initPager()
        initSearchHint()
        // Loading starts last, after the switcher and both adapters exist, since the observers
        // write into all of them.
        viewModel.loadData()
    }

    // The switcher moves between the shimmer placeholder, the content, the empty view and the
    // error state, with 500 ms transitions.
    private fun initSwitcher() {
        switcher = StateSwitcher.Builder(context!!)
            .setCoordinator(coordinator)
            .setShimmerLayout(shimPlaceholder)
            .setEmptyView(stateEmpty)
            .setDuration(500L)
            .build()
    }

    override fun onResume() {
        super.onResume()
        // The carousel runs only while the fragment is resumed.
        startSlide()
    }

    override fun onPause() {
        super.onPause()
        // Removing the pending runnable stops scrolling and banner-view logging while the screen
        // is in the background.
        stopSlide()
    }

    @SuppressLint("CheckResult")
    private fun observeViewModel() {
        viewModel.also {
            // Ends the refresh spinner and shows a dialog whose retry button calls loadData again.
            it.failMessage.observe(this, Observer { msg ->
                refreshView.finishRefresh()
                DialogHelper.showDialog(activity, getString(R.string.all_failed), msg!!,
                        getString(R.string.all_try_again), createRetryAction())
            })
            it.errorState.observe(this, Observer {
                switcher.showError()
            })
            it.showEmpty.observe(this, Observer {
                refreshView.finishRefresh()
                switcher.showEmpty()
            })
            it.finishLoad.observe(this, Observer {
                refreshView.finishRefresh()
            })
            // Each tab list replaces the previous one instead of being appended to it.
            it.tabs.observe(this, Observer {
                clearPageAdapter()
                showTabs(it!!)
            })
            it.banners.observe(this, Observer {
                // Clearing first makes each banner list replace the old one.
                clearBannerAdapter()
                showBanners(it!!)
            })
            it.bannerVisibility.observe(this, Observer {
                linearBanner.visibility = it!!
            })
            it.tabVisibility.observe(this, Observer {
                tabView.visibility = it!!
            })
            it.stopAutoSlide.observe(this, Observer { stopSlide() })
            it.startAutoSlide.observe(this, Observer { startSlide() })
        }

        // Pull-to-refresh is enabled only while the event reports the top as visible, so pulling
        // down inside a scrolled list does not reload; isAdded skips events that arrive after the
        // fragment is detached.
        disposables.add(RxBus.getInstance().toObservable(ScrollTopEvent::class.java)
                .subscribe {
                    if (isAdded()) {
                        refreshView.setEnableRefresh(it.topVisible)
                    }
                })
    }

    private fun initSlideRunnable() {
        slideRunnable = Runnable {
            if (bannerAdapter.itemCount > 1) {
                // Wraps around: with 3 banners, slidePosition goes 0, 1, 2, 0.
                slidePosition = if (slidePosition >= bannerAdapter.itemCount - 1) 0 else slidePosition + 1
                recycleBanner.smoothScrollToPosition(slidePosition)
                (bannerAdapter.items[slidePosition] as BannerDao).apply {
                    Analytics.getInstance().logEvent("page_news", "banners_view", "${id}_${title}")
                    viewModel.onBannerViewed(this)
                }
                // The runnable posts itself again only inside the itemCount check, so with zero or
                // one banner the loop stops until startSlide runs again.
                handler?.postDelayed(slideRunnable, slideInterval)
            }
        }
    }

    private fun initBanner() {
        bannerAdapter = BannerAdapter().apply {
            setOnItemClickListener(createBannerClickListener())
        }

        // A horizontal list with PagerSnapHelper settles each swipe on exactly one banner; the
        // indicator follows the same list.
        recycleBanner.apply {
            layoutManager = LinearLayoutManager(this@NewsFragment.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = bannerAdapter
            addItemDecoration(ItemOffsetDecoration(resources.getDimensionPixelOffset(R.dimen.default_margin_padding_large)))
            addItemDecoration(EdgeOffsetDecoration(resources.getDimensionPixelOffset(R.dimen.default_margin_padding_large)))
            addOnScrollListener(createScrollListener())
            PagerSnapHelper().attachToRecyclerView(this)
        }

        indicator.attachToRecyclerView(recycleBanner)
    }

    private fun initPager() {
        newPageAdapter = NewsPagerAdapter(childFragmentManager)
        pagerView.adapter = newPageAdapter
        // The tabs mirror the pager's pages.
        tabView.setupWithViewPager(pagerView)
    }

    private fun initSearchHint() {
        // The single space is the character the ImageSpan covers (index 0 to 1) to draw the search
        // icon; the text appended after it completes the hint.
        val spannable = SpannableStringBuilder(" ")
        spannable.setSpan(ImageSpan(context!!,
                DrawableUtils.toBitmap(context!!, R.drawable.img_news_search))
                , 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.append(" \u0e04\u0e49\u0e19\u0e2b\u0e32\u0e02\u0e48\u0e32\u0e27")
        editSearch.hint = spannable
    }

    private fun showBanners(list: ArrayList<BannerDao>) {
        switcher.showContent()
        bannerAdapter.apply {
            addItems(list)
            notifyDataSetChanged()
        }
        // Restarting the timer makes the first automatic advance come a full interval after the
        // new banners appear.
        startSlide()
    }

    private fun showTabs(list: ArrayList<NewsTab>) {
        switcher.showContent()
        tabView.apply {
            // For example, if tabItem is 4, five tabs scroll, four stay fixed, and three are fixed
            // with fill gravity.
            tabMode = if (list.size > resources.getInteger(R.integer.tabItem)) TabLayout.MODE_SCROLLABLE else TabLayout.MODE_FIXED
            if (list.size < resources.getInteger(R.integer.tabItem))
                tabGravity = TabLayout.GRAVITY_FILL
        }

        newPageAdapter.replaceTabs(list)
        // Reapplies the index saved by the refresh listener.
        pagerView.currentItem = currentPage

    }

    private fun clearBannerAdapter() {
        bannerAdapter.items.clear()
        bannerAdapter.notifyDataSetChanged()
    }

    private fun clearPageAdapter() {
        newPageAdapter.clearTabs()
    }

    private fun startSlide() {
        // Removing before posting keeps at most one pending runnable, so repeated calls do not
        // speed up the carousel.
        handler?.removeCallbacks(slideRunnable)
        handler?.postDelayed(slideRunnable, slideInterval)
    }

    private fun stopSlide() {
        handler?.removeCallbacks(slideRunnable)
    }

    private fun showSearch(keyword: String) {
        if (isAdded()) {
            tabView.visibility = View.GONE
            btnCancel.visibility = View.VISIBLE
            // The first search adds a SearchFragment with the keyword as its argument; later
            // searches find the hidden one by this tag.
            val fragment = childFragmentManager.findFragmentByTag("search")
            if (fragment == null) {
                childFragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out)
                        .replace(R.id.frameSearch, SearchFragment.newInstance(keyword), "search")
                        .commitAllowingStateLoss()
            } else {
                // Reuse the existing search screen and hand it the new keyword
                childFragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out)
                        .show(fragment)
                        .commit()
                // The existing fragment already has its arguments, so the new keyword travels over
                // RxBus instead.
                RxBus.getInstance().post(SearchKeywordEvent(keyword))
            }
        }
    }

    private fun removeSearchFragment() {
        if (isAdded()) {
            val fragment = childFragmentManager.findFragmentByTag("search")
            if (fragment != null) {
                // Hiding rather than removing keeps the fragment under its tag, so the next
                // showSearch reuses it.
                childFragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out, android.R.anim.fade_out, android.R.anim.fade_in)
                        .hide(fragment)
                        .commitAllowingStateLoss()
            }
        }
    }

    private fun createRetryAction(): () -> Unit = { viewModel.loadData() }

    private fun setToolbarClickListener(listener: View.OnClickListener) = setProfileClickListener(listener)

    private fun initToolbar() = updateProfileImage()

    private fun createRefreshListener(): OnRefreshListener = OnRefreshListener {
        // Remembers the visible tab before the tabs are rebuilt.
        currentPage = pagerView.currentItem
        viewModel.loadData()
    }

    // One listener serves both the cancel button and the toolbar's profile image, branching on the
    // view id.
    private fun createClickListener(): View.OnClickListener = View.OnClickListener {
        when (it.id) {

            // Undoes showSearch: clears the text, hides the search fragment, brings the tabs back
            // and hides itself.
            R.id.btnCancel -> {
                editSearch.clearFocus()
                editSearch.setText("")
                removeSearchFragment()
                tabView.visibility = View.VISIBLE
                btnCancel.visibility = View.GONE
            }

            R.id.imgProfile -> {

                startActivity(Intent(activity, SettingActivity::class.java))

            }

        }
    }

    // A banner tap is reported to the view model, logged, then opened through ContentNavigator.
    private fun createBannerClickListener(): (BannerDao)->Unit = {
        viewModel.onBannerClicked(it)
        Analytics.getInstance().logEvent("page_news", "banners_click", "${it.id}_${it.title}")
        ContentNavigator.navigate(activity, it)
    }

    // Only the search action is consumed by returning true; other actions return false and keep
    // their default handling.
    private fun createEditorActionListener(): TextView.OnEditorActionListener = TextView.OnEditorActionListener { _, actionId, event ->
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                editSearch.clearFocus()
                KeyboardUtils.hideKeyboard(context, editSearch)
                // Empty input still closes the keyboard but opens no search.
                if (editSearch.text.isNotEmpty()) {
                    showSearch(editSearch.text.toString())
                }
                return@OnEditorActionListener true
            }
            else -> {
                return@OnEditorActionListener false
            }
        }
    }

    // Keeps the auto-slide position in sync with manual swipes
    private fun createScrollListener(): RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // After a manual swipe settles, the next automatic advance continues from the
                // banner the user landed on instead of the old index.
                slidePosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            }
        }
    }

    override fun onFragmentVisible(show: Boolean) {
        // The visibility flag is passed straight to the view model.
        viewModel.setFragmentVisible(show)
    }
}
