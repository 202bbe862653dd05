/*
 * Shows one page of the schedule pager as a list of ScheduleDao items and switches between the
 * list and an empty-state view through a StateSwitcher. The view model is started with the
 * fragment's arguments, which newInstance fills with "id" and "data". Its LiveData then drives the
 * list contents, item selection and scrolling. RxBus events for tab reselection and page changes
 * feed back into the view model. The layout manager's scroll state is saved under "state" and
 * re-applied whenever schedules are shown, and every scroll posts whether the list is at its top.
 */
package com.elrevio.gmm25.ui.schedule

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.base.MainToolbarFragment
import com.elrevio.gmm25.custom.widget.StateLayoutView
import com.elrevio.gmm25.custom.widget.StateSwitcher
import com.elrevio.gmm25.custom.widget.scroll.LinearLayoutSmoothScroller
import com.elrevio.gmm25.schedule.ScheduleDao
import com.elrevio.gmm25.schedule.TabScheduleDao
import com.elrevio.gmm25.ui.main.wrapper.SchedulePageChangedEvent
import com.elrevio.gmm25.ui.main.wrapper.TabReselectedEvent
import com.elrevio.gmm25.ui.schedule.adapter.ScheduleAdapter
import com.elrevio.gmm25.ui.schedule.state.ScheduleScrollTopEvent
import com.elrevio.gmm25.util.RxBus

class SchedulePageFragment : MainToolbarFragment<ScheduleViewModel>() {
    private lateinit var adapter: ScheduleAdapter
    private lateinit var switcher: StateSwitcher
    /**
     * Set only in onViewStateRestored and never cleared here, so restoreScrollPosition re-applies
     * the same saved position on every later schedules emission.
     */
    private var savedLayoutState: Parcelable? = null

    override fun createViewModel() = ScheduleViewModel()

    override fun getLayoutId() = R.layout.fragment_schedule_page

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        observeViewModel()
        setupAdapter()
        setupSwitcher()
        // initialize runs last so the adapter and switcher that the observers touch already exist
        // when it publishes results.
        viewModel.initialize(getArguments())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        var layoutManager = view?.findViewById<RecyclerView>(ViewIds.recycleList)?.layoutManager
        // Writes null when there is no view or layout manager; the "state" key must match the one
        // read in onViewStateRestored.
        outState.putParcelable("state", layoutManager?.onSaveInstanceState())
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            savedLayoutState = savedInstanceState.getParcelable("state")
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Visibility changes before resume are ignored; showSchedules covers that case by calling
        // onBecomeVisible once data arrives while visible.
        if (!isResumed) return
        if (isVisibleToUser) {
            viewModel.onBecomeVisible()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("CheckResult")
    private fun observeViewModel() {
        viewModel.error.observeOnLife(this, Observer { })
        viewModel.loading.observeOnLife(this, Observer { })
        viewModel.emptyEvent.observeOnLife(this, Observer { switcher.showEmpty() })
        viewModel.schedules.observeOnLife(this, Observer { switcher.showContent(); showSchedules(it) })
        // Scroll and selection events are dropped while this page is not visible, so hidden pages
        // in the pager never act on them.
        viewModel.scrollToTopEvent.observeOnLife(this, Observer { if (!isVisible) return@Observer; view!!.findViewById<RecyclerView>(ViewIds.recycleList).scrollToPosition(0) })
        // Highlights the index and then scrolls to the same position; for example, index 3 selects
        // item 3 and brings it into view.
        viewModel.indexEvent.observeOnLife(this, Observer { if (!isVisible) return@Observer; adapter.selectIndex(it); view!!.findViewById<RecyclerView>(ViewIds.recycleList).scrollToPosition(it) })
        viewModel.deselectIndexEvent.observeOnLife(this, Observer { if (!isVisible) return@Observer; adapter.deselectIndex(it) })
        // Every page instance receives TabReselectedEvent, with no visibility check, and passes
        // its index to the view model; subscriptions go into disposables.
        disposables.add(RxBus.lazyInstance.toObservable(TabReselectedEvent::class.java).subscribe {
            if (!isAdded) return@subscribe
            viewModel.onIndexChanged(it.index)
        })
        disposables.add(RxBus.lazyInstance.toObservable(SchedulePageChangedEvent::class.java).subscribe {
            // Only the page that is currently visible reloads when the pager reports a page
            // change.
            if (!isAdded || !isVisible) return@subscribe
            viewModel.reload()
        })
    }

    private fun setupAdapter() {
        adapter = ScheduleAdapter()
        view!!.findViewById<RecyclerView>(ViewIds.recycleList).apply {
            setAdapter(this@SchedulePageFragment.adapter)
            layoutManager = LinearLayoutSmoothScroller(this@SchedulePageFragment.context!!)
            // The listener posts a ScheduleScrollTopEvent on each scroll, which the tab fragment
            // uses to toggle pull-to-refresh.
            addOnScrollListener(createScrollListener())
        }
    }

    private fun setupSwitcher() {
        switcher = StateSwitcher.Builder(context!!).setContentView(view!!.findViewById<RecyclerView>(ViewIds.recycleList)).setEmptyView(view!!.findViewById<StateLayoutView>(ViewIds.stateEmpty)).setDelay(500).build()
    }

    private fun showSchedules(schedules: ArrayList<ScheduleDao>) {
        adapter.setItems(schedules)
        adapter.notifyDataSetChanged()
        // Restoring runs after the items are set and the adapter is notified, so the saved
        // position refers to rows that exist.
        restoreScrollPosition()
        if (isVisible) {
            viewModel.onBecomeVisible()
        }
    }

    private fun restoreScrollPosition() {
        if (savedLayoutState == null) return
        view!!.findViewById<RecyclerView>(ViewIds.recycleList).let {
            (it.layoutManager)?.onRestoreInstanceState(savedLayoutState)
        }
    }

    private fun createScrollListener(): RecyclerView.OnScrollListener {
        return ScheduleScrollListener()
    }

    // Reports whether the list's first child sits at or below the top edge.
    private class ScheduleScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // With no children, the offset counts as 0 and the list is treated as at the top. A
            // first child at top -12 gives false, and one at 0 gives true.
            val topOffset = if (recyclerView.childCount == 0) 0 else recyclerView.getChildAt(0).top
            RxBus.lazyInstance.post(ScheduleScrollTopEvent(topOffset >= 0))
        }
    }


    companion object {
        /**
         * Packs the tab's id and its schedule list into arguments, which setupViews hands to
         * viewModel.initialize.
         */
        fun newInstance(tabScheduleDao: TabScheduleDao): SchedulePageFragment {
            val fragment = SchedulePageFragment()
            val args = Bundle()
            args.putString("id", tabScheduleDao.tabID)
            args.putParcelableArrayList("data", tabScheduleDao.tabData)
            fragment.arguments = args
            return fragment
        }
    }
}
