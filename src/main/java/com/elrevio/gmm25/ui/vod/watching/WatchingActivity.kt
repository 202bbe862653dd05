/*
 * Shows a paged list of titles to continue watching and sends taps to playback. The activity
 * forwards user actions to WatchingViewModel and reacts to its one-shot events. The first page
 * replaces the whole list, and each later page takes the place of the trailing progress row. A
 * failure either opens a dialog or removes that row. A state switcher moves between the shimmer,
 * content and empty layouts, and an endless-scroll listener asks for more pages.
 */
package com.elrevio.gmm25.ui.vod.watching

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseActivity
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.custom.widget.EndlessScrollListener
import com.elrevio.gmm25.custom.widget.StateSwitcher
import com.elrevio.gmm25.badge.FirebaseDataDao
import com.elrevio.gmm25.vod.item.VodInfoItem
import com.elrevio.gmm25.ui.vod.adapter.VodListAdapter
import com.elrevio.gmm25.ui.vod.play.VodPlayActivity
import com.elrevio.gmm25.util.DialogHelper
import com.elrevio.gmm25.util.NotificationHelper
import com.elrevio.gmm25.util.UrlOpener
import kotlinx.android.synthetic.main.activity_watching.*

class WatchingActivity : BaseActivity<WatchingViewModel>() {

    // Built in setupStateSwitcher and used only by the observers to swap the visible layout.
    private lateinit var switcher: StateSwitcher
    private lateinit var adapter: VodListAdapter

    override fun getLayoutId(): Int = R.layout.activity_watching

    override fun createViewModel(): WatchingViewModel =
        WatchingViewModel()

    override fun onReceiveNotification(param: FirebaseDataDao) {
        NotificationHelper.showNotification(this, param)
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        showTitleWithBack()
        setTitle("รับชมต่อ")
        // Observers are registered first but touch switcher and adapter only when an event
        // arrives, and loadPage is called last, after both have been built.
        observeViewModel()
        setupStateSwitcher()
        setupRecycler()
        // Start loading
        viewModel.loadPage()
    }

    private fun observeViewModel() {
        viewModel.messageLiveData.observe(this, Observer {
            DialogHelper.showDialog(this, getString(R.string.all_failed), it, getString(R.string.all_try_again), null)
        })
        viewModel.loadingLiveData.observe(this, Observer {
            switcher.showLoading()
        })
        viewModel.dismissLiveData.observe(this, Observer {
            switcher.showEmpty()
        })
        // Sent when a later page fails or comes back without data, so the progress row that was
        // waiting at the end of the list is removed.
        viewModel.getProgressRemovedLiveData().observe(this, Observer {
            val pos = adapter.items.size - 1
            adapter.items.removeAt(pos)
            adapter.notifyItemRemoved(pos)
        })
        // The first page replaces the list wholesale, including its own progress row when more
        // pages exist.
        viewModel.getFirstPageItemsLiveData().observe(this, Observer { l ->
            switcher.showContent()
            adapter.items = l
            adapter.notifyDataSetChanged()
        })
        viewModel.getNextPageItemsLiveData().observe(this, Observer {
            // Drops the progress row, then appends the new page where it stood, e.g. 10 items plus
            // progress (size 11) gives pos 10, leaving 10 items before the next page and its own
            // progress row are added.
            val pos = adapter.items.size - 1
            adapter.items.removeAt(pos)
            adapter.items.addAll(it)
            adapter.notifyItemInserted(pos)
            // Clearing the flag lets the scroll listener ask for the following page again.
            viewModel.isLoading = false
        })

        viewModel.getExternalVideoLiveData().observe(this, Observer {
            playVideo(it)
        })

        viewModel.getWebVideoLiveData().observe(this, Observer {
            UrlOpener.openUrl(this, it.linkUrl)
        })
    }

    private fun setupStateSwitcher() {
        switcher = StateSwitcher.Builder(this)
            .setContentLayout(frameContent)
            .setLoadingLayout(shimPlaceholder)
            .setEmptyLayout(stateEmpty)
            .setDuration(500)
            .build()
    }

    private fun setupRecycler() {
        adapter = VodListAdapter()
        adapter.setClickListener(itemClick())
        recycleList.layoutManager = LinearLayoutManager(this)
        recycleList.adapter = adapter
        // The view model's hasNextPage and isLoading drive this listener to decide when to fetch.
        recycleList.addOnScrollListener(createScrollListener())
        recycleList.setNestedScrollingEnabled(true);
    }

    private fun playVideo(item: VodInfoItem) {
        // VodPlayActivity receives the item under "data" and ItemType.ITEM_1 under "type".
        val intent = Intent(this, VodPlayActivity::class.java)
        intent.putExtra("data", item)
        intent.putExtra("type", ItemType.ITEM_1)
        startActivity(intent)
    }

    private fun itemClick(): ((VodInfoItem) -> Unit)? {
        // Taps only hand the item to the view model, which chooses between in-app playback and
        // opening the link.
        val listener: (VodInfoItem) -> Unit = {
            viewModel.dispatchVideo(it)
        }
        return listener
    }

    private fun createScrollListener() = object : EndlessScrollListener(20) {
        // Setting isLoading before the delay blocks repeated triggers during the one-second wait
        // and the request that follows.
        override fun onLoadMore() {
            viewModel.isLoading = true
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                viewModel.loadNextPage()
            }, 1000)
        }

        override fun isLastPage(): Boolean {
            // hasNextPage mirrors the nextPage flag of the most recent response.
            return !viewModel.hasNextPage
        }

        override fun isLoading(): Boolean {
            return viewModel.isLoading
        }

        override fun onScrollChanged(isScrolling: Boolean) {}
    }

}
