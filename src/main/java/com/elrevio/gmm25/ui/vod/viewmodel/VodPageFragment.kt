/*
 * Shows one VOD tab as a three-column paged grid. The fragment reads its VodTabDao from the "data"
 * argument, asks VodPageViewModel for the first page, and reacts to the view model's LiveData: it
 * switches between loading, empty and content states, and it replaces or extends VodPageAdapter's
 * list. An EndlessScrollListener requests further pages while scrolling. The last adapter entry is
 * removed whenever a page or an error arrives. The grid's layout state is saved in
 * onSaveInstanceState and re-applied when a first page is delivered. Clicking an item logs an
 * analytics event and opens EpisodeActivity.
 */
package com.elrevio.gmm25.ui.vod.viewmodel

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.base.MainToolbarFragment
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.custom.widget.EndlessScrollListener
import com.elrevio.gmm25.custom.widget.StateSwitcher
import com.elrevio.gmm25.vod.banner.VodTabDao
import com.elrevio.gmm25.vod.data.VodItem
import com.elrevio.gmm25.ui.main.wrapper.TabReselectedEvent
import com.elrevio.gmm25.ui.vod.adapter.VodPageAdapter
import com.elrevio.gmm25.ui.vod.episode.EpisodeActivity
import com.elrevio.gmm25.ui.vod.event.VodLoadingEvent
import com.elrevio.gmm25.util.Analytics
import com.elrevio.gmm25.util.DialogHelper
import com.elrevio.gmm25.util.RxBus
import com.elrevio.gmm25.util.Enums

class VodPageFragment : MainToolbarFragment<VodPageViewModel>() {

    private val tag = "VodPageFragment"

    companion object {

        /**
         * Stores the tab under "data"; setupViews later passes the whole arguments bundle to
         * loadDetail.
         */
        fun newInstance(vodTabDao : VodTabDao): VodPageFragment {

            val fra = VodPageFragment()
            val bundle = Bundle().apply {
                putParcelable("data",vodTabDao)
            }
            fra.arguments = bundle

            return fra
        }
    }

    override fun createViewModel(): VodPageViewModel {
        return VodPageViewModel()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_vod_page
    }

    private lateinit var switcher: StateSwitcher
    private lateinit var adapter: VodPageAdapter


    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        // The observers use switcher and adapter, which are lateinit and assigned by the next two
        // calls, so no observer may fire before those calls finish.
        observeViewModel()
        setupSwitcher()
        setupRecyclerView()

        // The restored state is only kept here. restoreLayoutState applies it once the first page
        // has filled the adapter.
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("state")
        }

        // Starts loading with the arguments and the current visibility hint; results come back
        // through the observers registered above.
        viewModel.loadDetail(arguments, userVisibleHint)

    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)

        // Reloads only when the fragment is both visible and resumed, so a visibility change
        // before resume does not start a load alongside the one from setupViews.
        if (visible && isResumed) {
            viewModel.reload()
        }
    }

    /**
     * 當螢幕旋轉、跳轉至其他activity，會將資訊記錄在這裡
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // When the view is already gone this yields null and null is stored under "state";
        // otherwise the grid's layout manager state is saved.
        val listState =
            view?.run {
                var view = findViewById<RecyclerView>(ViewIds.Id.recycleList)
                view.layoutManager
            }?.onSaveInstanceState()


        outState.putParcelable("state", listState)
    }

    /**
     * Layout manager state taken from a saved instance; null means there is nothing to restore.
     */
    private var listState: Parcelable? = null

    @SuppressLint("CheckResult")
    private fun observeViewModel() {

        viewModel.run {

            val owner = this@VodPageFragment

            messageLiveData.observe(owner, Observer {
                // Each message opens a failure dialog whose retry button runs the callback from
                // createRetryAction.
                DialogHelper.showDialog(requireActivity(), getString(R.string.all_failed), it, getString(R.string.all_try_again), createRetryAction())
            })

            loadingLiveData.observe(owner, Observer {
                switcher.showLoading()
            })

            dismissLiveData.observe(owner , Observer{
                switcher.showEmpty()
            })

            errorEvent.observe(owner , Observer {

                // Drops the last entry: with 13 entries, index 12 is removed. The list must be
                // non-empty when this event arrives.
                val insertIndex = adapter.items.size - 1

                adapter.run {
                    items.removeAt(insertIndex)
                    notifyItemRemoved(insertIndex)
                }
            })

            pageOneItems.observe(owner, Observer { data ->
                switcher.showContent()
                adapter.run {
                    // The adapter now holds the delivered list object itself, and later pages are
                    // appended to that same list.
                    items = data
                    notifyDataSetChanged()
                }
                // Runs after every first-page delivery, so any saved position is applied to the
                // freshly filled grid.
                restoreLayoutState()
            })

            pageItems.observe(owner, Observer { data ->

                val insertIndex = adapter.items.size - 1

                adapter.run {

                    items.removeAt(insertIndex)
                    items.addAll(data)
                    notifyItemChanged(insertIndex)
                    notifyItemRangeInserted(insertIndex + 1, data.size - 1)
                }

                // Clears the refreshing flag that loadMore set before requesting this page.
                viewModel.refreshing = false

            })

            emptyEvent.observe(owner , Observer {
                requireView().findViewById<RecyclerView>(ViewIds.Id.recycleList).run {
                    // An empty event scrolls the grid back to its top.
                    scrollToPosition(0)
                }
            })

            disposables.add(RxBus.getLazyInstance().toObservable(TabReselectedEvent::class.java).subscribe {

                //只在此頁面已被添加時處理
                if(isAdded){
                    // Reselect events come through RxBus and are handled only while the fragment
                    // is attached to its activity.
                    onTabReselected(it.index)
                }
            })
        }
    }


    private fun setupSwitcher() {
        // The switcher toggles between the grid, the shimmer placeholder and the empty view, with
        // 500 passed as its delay.
        switcher = StateSwitcher.Builder(context!!)
            .recyclerView(requireView().findViewById(ViewIds.Id.recycleList))
            .shimmerView(requireView().findViewById(ViewIds.Id.shimPlaceholder))
            .emptyView(requireView().findViewById(ViewIds.Id.scrollEmpty))
            .delay(500)
            .build()
    }

    private fun setupRecyclerView() {
        // Three columns: the span lookup gives ITEM entries one column and PROGRESS entries all
        // three.
        val manager = GridLayoutManager(context, 3)
        adapter = VodPageAdapter().apply {
            setOnItemClickListener(createItemClickHandler())
        }
        manager.spanSizeLookup = createSpanSizeLookup()
        requireView().findViewById<RecyclerView>(ViewIds.Id.recycleList).layoutManager = manager
        requireView().findViewById<RecyclerView>(ViewIds.Id.recycleList).adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.Id.recycleList).isNestedScrollingEnabled = true
        requireView().findViewById<RecyclerView>(ViewIds.Id.recycleList).addOnScrollListener(createScrollListener())

    }

    private fun restoreLayoutState() {
        if (listState != null) {
            // listState is never cleared, so the saved position is applied again on every later
            // first-page delivery.
            val listState =
                requireView().run {
                    var view = findViewById<RecyclerView>(ViewIds.Id.recycleList)
                    view.layoutManager
                }
            listState?.onRestoreInstanceState(this.listState)
        }
    }

    private fun createRetryAction(): () -> Unit = {}

    private fun createScrollListener() :EndlessScrollListener{

        return object : EndlessScrollListener(12) {
            override fun onLoadingChanged(isLoading: Boolean) {

                // Loading changes are broadcast as VodLoadingEvent so other RxBus subscribers can
                // react.
                RxBus.getLazyInstance().post(VodLoadingEvent(isLoading))
            }

            override fun loadMore() {
                Log.d(tag,"loadmore")
                viewModel.run {
                    // Marked before the request and reset in the pageItems observer once the page
                    // arrives.
                    refreshing = true

                    loadNextPage(this@VodPageFragment.userVisibleHint)
                }
            }

            override fun hasMore(): Boolean {
                return !viewModel.hasMore()
            }

            override fun isRefreshing(): Boolean {
                return viewModel.isRefreshing()
            }
        }
    }

    private fun createSpanSizeLookup(): GridLayoutManager.SpanSizeLookup {
        return object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {

                val type = Enums.fromOrdinal<ItemType>(adapter.getItemViewType(position))

                return when (type) {

                    ItemType.ITEM -> {
                        1
                    }
                    ItemType.PROGRESS -> {
                        3
                    }
                    else -> {
                        -1
                    }
                }

            }
        }
    }

    /**
     * Logs a page_rerun / view_detail event labelled with the vodID and title joined by an
     * underscore; vodID 7 with title News gives 7_News.
     */
    private fun createItemClickHandler() = { item: VodItem ->

        Analytics.instance.logEvent("page_rerun", "view_detail","${item.vodID}_${item.title}")


        val intent = Intent(
            requireActivity(),
            EpisodeActivity::class.java
        ).apply {
            // EpisodeActivity receives the item's JSON URL under the "url" extra.
            putExtra("url", item.jsonUrl)
        }
        startActivity(intent)

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
