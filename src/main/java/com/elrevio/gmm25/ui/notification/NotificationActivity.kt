/*
 * Shows a paged list of notifications and sends taps on them to the right screen. setupViews
 * registers the LiveData observers, builds the state switcher and the adapter, then asks for the
 * first page. The first page replaces the adapter's list, and later pages are appended once the
 * scroll listener requests them. A tapped item comes back as an updated row, and the route, rerun
 * and news targets either open a screen or return to MainActivity. The view model's needsRefresh
 * flag is set when a page is requested and cleared when it arrives.
 */
package com.elrevio.gmm25.ui.notification

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.base.BaseActivity
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.custom.widget.EndlessScrollListener
import com.elrevio.gmm25.custom.widget.StateLayoutView
import com.elrevio.gmm25.custom.widget.StateSwitcher
import com.elrevio.gmm25.badge.FirebaseDataDao
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.notification.NotificationItem
import com.elrevio.gmm25.notification.NotificationUpdateDao
import com.elrevio.gmm25.ui.main.MainActivity
import com.elrevio.gmm25.ui.news.detail.NewsDetailActivity
import com.elrevio.gmm25.ui.notification.adapter.NotificationAdapter
import com.elrevio.gmm25.ui.vod.episode.EpisodeActivity
import com.elrevio.gmm25.util.Analytics
import com.elrevio.gmm25.util.DialogHelper
import com.elrevio.gmm25.util.NotificationHelper

class NotificationActivity: BaseActivity<NotificationViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_notification
    }

    override fun createViewModel(): NotificationViewModel {
        return NotificationViewModel()
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        showTitleWithBack()
        setTitle("แจ้งเตือน")

        observeViewModel()
        initSwitcher()
        initRecycler()

        // switcher and adapter are lateinit and used inside the observers, so both are built
        // before the first load is requested.
        viewModel.reload()
    }

    private fun observeViewModel() {
        viewModel.messageLiveData.observe(this, Observer<String> {
            DialogHelper.showDialog(this, getString(R.string.all_failed), it,
                getString(R.string.all_try_again), null)
        })

        viewModel.loadingLiveData.observe(this, Observer<Boolean> {
            switcher.showLoading()
        })

        viewModel.dismissLiveData.observe(this, Observer<Unit> {
            switcher.hideLoading()
        })

        viewModel.errorMessage.observe(this, Observer<String> {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        })

        viewModel.endEvent.observe(this, Observer<Unit> {
            // Drops the last row, which is the same trailing slot that the moreItems handler
            // overwrites.
            val pos = adapter.items.size - 1
            adapter.items.removeAt(pos)
            adapter.notifyItemRemoved(pos)
        })

        viewModel.loading.observe(this, Observer<Boolean> {
            showLoading(it)
        })

        viewModel.items.observe(this, Observer<ArrayList<ItemTypeParcel>> {
            switcher.showContent()
            adapter.items = it
            adapter.notifyDataSetChanged()
        })

        viewModel.moreItems.observe(this, Observer<ArrayList<ItemTypeParcel>> {
            // Clears the flag that onLoadMore set, now that the page has arrived.
            viewModel.needsRefresh = false
            // The trailing row is replaced by the first new item, and the rest are inserted after
            // it. Example: with 21 rows and 10 new items, pos is 20. Row 20 is reported changed
            // and 9 rows are inserted from index 21, giving 30 rows.
            val pos = adapter.itemCount - 1
            adapter.items.removeAt(pos)
            adapter.items.addAll(it)
            adapter.notifyItemChanged(pos)
            adapter.notifyItemRangeInserted(pos + 1, it.size - 1)
        })

        viewModel.itemRead.observe(this, Observer<NotificationUpdateDao> {
            val position = it.position
            // The position is the adapter index captured at click time. A null position leaves the
            // list untouched.
            if (position != null) {
                adapter.items[position] = it.item!!
                adapter.notifyItemChanged(position)
            }
        })

        viewModel.route.observe(this, Observer<String> {
            openPage(it)
        })

        viewModel.rerunTarget.observe(this, Observer<String> {
            // An empty url falls back to the home action on MainActivity instead of opening an
            // episode.
            if (it.isNotEmpty()) {
                val intent = Intent(this, EpisodeActivity::class.java)
                intent.putExtra("url", it)
                startActivity(intent)
            } else {
                openPage("main_home")
            }
        })

        viewModel.newsTarget.observe(this, Observer<NewsInfoDao> {
            // A null or empty jsonUrl goes back to the main home action instead of opening the
            // detail screen.
            if ((it.jsonUrl?: "").isNotEmpty()) {
                val intent = Intent(this, NewsDetailActivity::class.java)
                intent.putExtra("data", it)
                startActivity(intent)
            } else {
                openPage("main_home")
            }
        })

    }

    override fun onReceiveNotification(param: FirebaseDataDao) {
        NotificationHelper.showNotification(this, param)
    }

    // Brings back the running MainActivity and hands it the given action
    private fun openPage(type: String) {
        val i = Intent(this, MainActivity::class.java)
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task has the activities
        // above it removed. It then receives this intent through onNewIntent instead of being
        // recreated, and finish closes this screen.
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        i.action = type
        startActivity(i)
        finish()
    }

    private lateinit var switcher: StateSwitcher
    private lateinit var adapter: NotificationAdapter

    private fun initSwitcher() {
        switcher = StateSwitcher.Builder(this)
            .setRecyclerView(findViewById<RecyclerView>(ViewIds.id.recycleList))
            .setShimmerView(findViewById<ShimmerFrameLayout>(ViewIds.id.shimPlaceholder))
            .setEmptyView(findViewById<StateLayoutView>(ViewIds.id.stateEmpty))
            .setDelay(500)
            .build()
    }

    private fun initRecycler() {
        adapter = NotificationAdapter()
        adapter.onItemClick = createItemClickListener()

        val recycleList = findViewById<RecyclerView>(ViewIds.id.recycleList)
        recycleList.layoutManager = LinearLayoutManager(this)
        recycleList.setAdapter(adapter)
        recycleList.addOnScrollListener(createPaginationListener())
    }

    private fun createItemClickListener(): ((NotificationItem, Int) -> Unit) {
        return { item, position ->
            Analytics.getInstance().logEvent("page_notification", "click", item.id + "_" + item.title)
            // The adapter position travels with the item, so the itemRead observer can update the
            // same row.
            viewModel.openNotification(NotificationUpdateDao(item, position))
        }
    }

    private fun createPaginationListener() = object : EndlessScrollListener(20) {
        override fun onLoadingChanged(isLoading: Boolean) {}

        // When hasMore is false, the listener is told there is no further page to request.
        override fun isLastPage(): Boolean {
            return !viewModel.hasMore
        }

        override fun isRefreshNeeded(): Boolean {
            return viewModel.needsRefresh
        }

        override fun onLoadMore() {
            // Set before the delayed request and reported by isRefreshNeeded until the moreItems
            // observer clears it.
            viewModel.needsRefresh = true
            // Handler() binds to the calling thread's looper, here the main thread, so
            // loadNextPage runs there one second after the trigger.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    viewModel.loadNextPage()
                }
            }, 1000)
        }
    }

}
