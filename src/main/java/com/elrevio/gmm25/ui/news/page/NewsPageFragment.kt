/*
 * Shows one page of news cards from a list handed in through the fragment arguments.
 * NewsPageViewModel reads that list off the main thread and answers through LiveData, which this
 * fragment turns into switcher states, adapter contents, dialogs and navigation. A hidden page
 * only stores the loaded list, and the view model publishes it once the page becomes visible. On
 * rotation the fragment saves the list and the layout manager state, then restores both after the
 * list is delivered again. Scroll changes go out on RxBus as ScrollTopEvent, and
 * TabReselectedEvent from RxBus scrolls the list back to the top.
 */
package com.elrevio.gmm25.ui.news.page

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseViewModelFragment
import com.elrevio.gmm25.custom.widget.StateSwitcher
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.ui.main.wrapper.TabReselectedEvent
import com.elrevio.gmm25.ui.news.adapters.NewsCardAdapter
import com.elrevio.gmm25.ui.news.detail.NewsDetailActivity
import com.elrevio.gmm25.ui.news.event.ScrollTopEvent
import com.elrevio.gmm25.util.Analytics
import com.elrevio.gmm25.util.DialogHelper
import com.elrevio.gmm25.util.RxBus
import com.elrevio.gmm25.util.UrlOpener

class NewsPageFragment : BaseViewModelFragment<ViewModel>() {

    private val tag: String = "NewsPageFragment"

    private lateinit var adapter: NewsCardAdapter
    private lateinit var switcher: StateSwitcher
    /**
     * Layout manager state read in setupViews and applied once by restoreListState, then set to
     * null so later list deliveries keep the current scroll position.
     */
    private var savedState: Parcelable? = null

    companion object {
        /**
         * The "data" key matches the one onSaveInstanceState writes, so the view model's
         * restoreList reads either bundle the same way.
         */
        fun newInstance(list: ArrayList<NewsInfoDao>): NewsPageFragment {
            return NewsPageFragment().apply {
                arguments = Bundle().apply { putParcelableArrayList("data", list) }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_news_page

    override fun createViewModel(): ViewModel {
        return newViewModel()
    }

    fun newViewModel(): NewsPageViewModel {
        return NewsPageViewModel()
    }

    /**
     * The cast holds because createViewModel always returns a NewsPageViewModel.
     */
    private fun viewModelOf(): NewsPageViewModel {
        return viewModel as NewsPageViewModel
    }

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        observeViewModel()
        setupShimmerSwitcher()
        setupRecyclerView()
        if (savedInstanceState != null) {
            savedState = savedInstanceState.getParcelable("state")
        }
        // userVisibleHint decides whether the loaded list is shown at once or only stored until
        // setUserVisibleHint reports the page as visible.
        viewModelOf().loadNews(arguments, savedInstanceState, userVisibleHint)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The view check skips hint changes that arrive before setupViews has initialised the
        // switcher and adapter.
        if (isVisibleToUser && view != null) {
            viewModelOf().publishCachedList()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recycleList)

        // A recreated fragment reads "data" from this bundle instead of the arguments, because
        // restoreList prefers the saved state.
        outState.putParcelable("state", recyclerView?.layoutManager?.onSaveInstanceState())
        outState.putParcelableArrayList("data", viewModelOf().newsList)
    }

    @SuppressLint("CheckResult")
    private fun observeViewModel() {

        // The dialog shows the view model's message text, and its retry button runs EmptyAction.
        viewModelOf().messageLiveData.observe(this@NewsPageFragment, Observer {
            DialogHelper.instance.showDialog(
                activity,
                getString(R.string.all_failed),
                it,
                getString(R.string.all_try_again),
                createRetryAction()
            )
        })
        viewModelOf().loadingLiveData.observe(this, Observer {
            switcher.showLoading()
        })
        viewModelOf().dismissLiveData.observe(this, Observer {
            switcher.showEmpty()
        })

        viewModelOf().scrollTopEvent.observe(this, Observer {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycleList)

            recyclerView.scrollToPosition(0)
        })

        // Items are replaced before restoreListState, so the layout manager has rows to apply the
        // saved position to.
        viewModelOf().listLiveData.observe(this, Observer {
            switcher.showContent()
            adapter.items = it
            adapter.notifyDataSetChanged()
            restoreListState()
        })

        viewModelOf().detailEvent.observe(this, Observer {
            val intent = Intent(activity, NewsDetailActivity::class.java)
            intent.putExtra("data", it)
            startActivity(intent)
        })


        viewModelOf().webUrlEvent.observe(this, Observer { url ->
            activity?.let { UrlOpener.instance.openUrl(it, url) }
        })


        // The subscription goes into the inherited disposables, and isAdded skips events that
        // arrive while the fragment is detached.
        disposables.add(RxBus.getLazyInstance().toObservable(TabReselectedEvent::class.java)
            .subscribe {
                if (isAdded)
                    viewModelOf().onTabReselected(it.index, userVisibleHint)
            })
    }

    private fun createRetryAction(): () -> Unit {
        return EmptyAction
    }

    private object EmptyAction : () -> Unit {
        override fun invoke() {
            /* no implementation */
        }
    }

    private fun setupShimmerSwitcher() {
        // context!! throws if the fragment is not attached, so this must only run from setupViews.
        switcher = StateSwitcher.Builder(context!!)
            .setRecyclerView(requireView().findViewById<RecyclerView>(R.id.recycleList))
            .setShimmerLayout(requireView().findViewById<ShimmerFrameLayout>(R.id.shimPlaceholder))
            .setEmptyView(requireView().findViewById<NestedScrollView>(R.id.scrollEmpty))
            .setDuration(500L)
            .build()
    }

    private fun createScrollListener(): RecyclerView.OnScrollListener {
        return object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A first child with top -12 gives false, while a top of 0 or an empty list gives
                // true. The event is posted on every scroll callback, so listeners receive
                // repeated values.
                val topRowVerticalPosition = if (recyclerView.childCount == 0)
                    0
                else
                    recyclerView.getChildAt(0).top
                Log.d(tag, (topRowVerticalPosition >= 0).toString())
                RxBus.getLazyInstance()
                    .post(ScrollTopEvent(topRowVerticalPosition >= 0))

            }
        }
    }

    private fun createItemClickListener(): (NewsInfoDao) -> Unit = {
        Analytics.getLazyInstance().logEvent("page_news", "read", it.id + "_" + it.title)
        viewModelOf().onItemClick(it)
    }

    private fun setupRecyclerView() {
        adapter = NewsCardAdapter()
        adapter.setOnItemClickListener(createItemClickListener())


        requireView().findViewById<RecyclerView>(R.id.recycleList).apply {
            layoutManager = LinearLayoutManager(this@NewsPageFragment.context)
            // Inside apply, a bare adapter would mean RecyclerView.adapter, so the qualifier is
            // needed to reach the fragment's field.
            adapter = this@NewsPageFragment.adapter
            isNestedScrollingEnabled = true
            addOnScrollListener(createScrollListener())
        }
    }

    private fun restoreListState() {
        // Runs on every list delivery but does nothing once savedState has been consumed.
        savedState?.let { state ->
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycleList)
            recyclerView.layoutManager?.onRestoreInstanceState(state)
            savedState = null
        }
    }
}
