/*
 * Hosts the schedule tabs: a ViewPager of SchedulePagerAdapter pages linked to a TabLayout, inside
 * a SmartRefreshLayout, with a StateSwitcher for the loading, empty and content states. setupViews
 * wires the listeners and observers and only then requests the tabs and the download URL. Each tab
 * list replaces the pager items, and the pager is then moved to the view model's currentTabIndex.
 * Pull-to-refresh is allowed only while the child page reports its list at the top, and page
 * changes are broadcast so that the visible page reloads.
 */
package com.elrevio.gmm25.ui.schedule

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.tabs.TabLayout
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.base.MainToolbarFragment
import com.elrevio.gmm25.custom.widget.CenterDrawableButton
import com.elrevio.gmm25.custom.widget.RefreshHeaderView
import com.elrevio.gmm25.custom.widget.StateLayoutView
import com.elrevio.gmm25.custom.widget.StateSwitcher
import com.elrevio.gmm25.schedule.TabScheduleDao
import com.elrevio.gmm25.ui.main.wrapper.SchedulePageChangedEvent
import com.elrevio.gmm25.ui.profile.setting.SettingActivity
import com.elrevio.gmm25.ui.schedule.adapter.SchedulePagerAdapter
import com.elrevio.gmm25.ui.schedule.state.ScheduleScrollTopEvent
import com.elrevio.gmm25.util.Analytics
import com.elrevio.gmm25.util.DialogHelper
import com.elrevio.gmm25.util.RxBus
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class ScheduleTabFragment : MainToolbarFragment<ScheduleTabViewModel>() {
    private lateinit var pageAdapter: SchedulePagerAdapter
    private lateinit var switcher: StateSwitcher

    override fun createViewModel() = ScheduleTabViewModel()

    override fun getLayoutId() = R.layout.fragment_schedule

    override fun onStart() {
        super.onStart()
        // Re-applies the remembered tab each time the fragment starts, so returning to it shows
        // the same page.
        view!!.findViewById<ViewPager>(ViewIds.pagerView).currentItem = viewModel.currentTabIndex
    }

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        Analytics.lazyInstance.logEvent("page_schedule", "view", "view")
        view.findViewById<SmartRefreshLayout>(ViewIds.refreshView).setRefreshHeader(RefreshHeaderView(context!!))
        view.findViewById<SmartRefreshLayout>(ViewIds.refreshView).setOnRefreshListener(createRefreshListener())
        view.findViewById<TabLayout>(ViewIds.tabView).addOnTabSelectedListener(createTabListener())
        // The download button and the profile image share one listener type that dispatches on the
        // clicked view's id.
        view.findViewById<CenterDrawableButton>(ViewIds.btnDownLoad).setOnClickListener(createClickListener())
        setProfileClickListener(createClickListener())
        updateProfileImage()
        observeViewModel()
        setupPager()
        setupSwitcher()
        // Loading starts after the observers and the pager exist, so their results have somewhere
        // to go.
        viewModel.loadTabs()
        viewModel.loadDownloadUrl()
    }

    override fun onFragmentVisible(loading: Boolean) {
        // The visibility callback's loading flag is forwarded unchanged to the view model.
        viewModel.setIsLoading(loading)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("CheckResult")
    private fun observeViewModel() {
        // A failure shows a dialog whose retry action calls loadTabs again.
        viewModel.error.observeOnLife(this, Observer { DialogHelper.showDialog(activity, getString(R.string.all_failed), it, getString(R.string.all_try_again), createRefreshAction()) })
        viewModel.loadingLiveData.observeOnLife(this, Observer { switcher.showLoading() })
        viewModel.showEmptyEvent.observeOnLife(this, Observer { switcher.showEmpty() })
        // Stops the refresh header once the view model reports that a reload has finished.
        viewModel.refreshFinishedEvent.observeOnLife(this, Observer { view!!.findViewById<SmartRefreshLayout>(ViewIds.refreshView).finishRefresh() })
        // Moves the pager first and then posts SchedulePageChangedEvent, to which only the visible
        // SchedulePageFragment responds by reloading.
        viewModel.pageChangeEvent.observeOnLife(this, Observer { view!!.findViewById<ViewPager>(ViewIds.pagerView).currentItem = viewModel.currentTabIndex; RxBus.lazyInstance.post(SchedulePageChangedEvent()) })
        // Old pages are cleared before the new list is set, and content is shown before the items
        // are filled in.
        viewModel.schedules.observeOnLife(this, Observer { pageAdapter.clear(); switcher.showContent(); showSchedules(it) })
        // The download button is enabled and made opaque only once a non-null URL arrives; null
        // values leave it unchanged.
        viewModel.downloadUrl.observeOnLife(this, Observer { if (it == null) return@Observer; view!!.findViewById<CenterDrawableButton>(ViewIds.btnDownLoad).alpha = 1f; view!!.findViewById<CenterDrawableButton>(ViewIds.btnDownLoad).isEnabled = true })
        disposables.add(RxBus.lazyInstance.toObservable(ScheduleScrollTopEvent::class.java).subscribe {
            if (!isAdded) return@subscribe
            // topVisible comes from the child page's scroll listener, so a downward drag in a
            // scrolled list scrolls it instead of starting a refresh.
            view!!.findViewById<SmartRefreshLayout>(ViewIds.refreshView).setEnableRefresh(it.topVisible)
        })
    }

    private fun setupPager() {
        pageAdapter = SchedulePagerAdapter(childFragmentManager)
        view!!.findViewById<ViewPager>(ViewIds.pagerView).adapter = pageAdapter
        // setupWithViewPager makes the TabLayout build its tabs from the pager adapter and keep
        // the selection in step with page swipes.
        view!!.findViewById<TabLayout>(ViewIds.tabView).setupWithViewPager(view!!.findViewById<ViewPager>(ViewIds.pagerView))
    }

    private fun setupSwitcher() {
        switcher = StateSwitcher.Builder(context!!).setContentView(view!!.findViewById<LinearLayout>(ViewIds.linearScheduleContent)).setLoadingLayout(view!!.findViewById<ShimmerFrameLayout>(ViewIds.shimPlaceholder)).setEmptyView(view!!.findViewById<StateLayoutView>(ViewIds.stateEmpty)).setDelay(1000).build()
    }

    private fun showSchedules(schedules: ArrayList<TabScheduleDao>) {
        pageAdapter.setItems(schedules)
        pageAdapter.notifyDataSetChanged()
        // notifyDataSetChanged rebuilds the pages, so the current item is set again afterwards to
        // keep the remembered tab.
        view!!.findViewById<ViewPager>(ViewIds.pagerView).currentItem = viewModel.currentTabIndex
    }

    private fun createRefreshAction(): () -> Unit {
        return { viewModel.loadTabs() }
    }

    private fun createRefreshListener(): OnRefreshListener {
        return OnRefreshListener {
            // A pull-to-refresh resets the pager to the first tab before reloading the tabs.
            view!!.findViewById<ViewPager>(ViewIds.pagerView).currentItem = 0
            viewModel.loadTabs()
        }
    }

    private fun createClickListener(): View.OnClickListener {
        return View.OnClickListener {
            if (it.id == R.id.btnDownLoad) {
                val url = viewModel.downloadUrl.value
                val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            } else if (it.id == R.id.imgProfile) {
                startActivity(Intent(activity, SettingActivity::class.java))
            }
        }
    }

    private fun createTabListener(): TabLayout.OnTabSelectedListener {
        return object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The indicator colour comes from the view model for the selected position, and a
                // null tab falls back to position 0.
                view!!.findViewById<TabLayout>(ViewIds.tabView).setSelectedTabIndicatorColor(viewModel.tabColor(context, tab?.position ?: 0))
            }
        }
    }
}
