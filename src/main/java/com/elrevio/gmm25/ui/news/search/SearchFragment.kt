/*
 * Shows the news search results for one keyword. The keyword is stored in the fragment arguments,
 * so the first search, a retry and a recreated view all use the latest keyword. SearchViewModel
 * runs the searches, and its events drive the state switcher, the list, the error dialog and
 * navigation. New keywords arrive as SearchKeywordEvent on RxBus through a subscription. That
 * subscription is made during setupViews and disposed in onDestroyView, so each view has at most
 * one.
 */
package com.elrevio.gmm25.ui.news.search

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseViewModelFragment
import com.elrevio.gmm25.custom.widget.StateSwitcher
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.ui.news.adapters.NewsCardAdapter
import com.elrevio.gmm25.ui.news.detail.NewsDetailActivity
import com.elrevio.gmm25.ui.news.event.SearchKeywordEvent
import com.elrevio.gmm25.util.DialogHelper
import com.elrevio.gmm25.util.RxBus
import com.elrevio.gmm25.util.UrlOpener
import io.reactivex.disposables.Disposable

/**
 * News found by the keyword typed in the news tab. A later keyword comes as a SearchKeywordEvent.
 */
class SearchFragment : BaseViewModelFragment<SearchViewModel>() {

    private lateinit var adapter: NewsCardAdapter
    private lateinit var switcher: StateSwitcher
    /**
     * Holds the RxBus subscription for the current view. It is null before setupViews.
     */
    private var keywordSubscription: Disposable? = null

    companion object {
        /**
         * Stores the keyword under "keyword", where setupViews and the retry action read it.
         */
        fun newInstance(keyword: String): SearchFragment {
            return SearchFragment().apply {
                arguments = Bundle().apply { putString("keyword", keyword) }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_search

    override fun createViewModel(): SearchViewModel = SearchViewModel()

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        observeViewModel()
        setupRecyclerView(view)
        setupSwitcher(view)
        // With no stored keyword, the search runs with an empty string, which the view model ends
        // without a request.
        viewModel.search(arguments?.getString("keyword") ?: "")
    }

    private fun observeViewModel() {
        // A failure shows the empty state and then a dialog. Its retry runs the search again for
        // the stored keyword, and a null message is shown as an empty string.
        viewModel.messageLiveData.observe(this, Observer {
            switcher.showEmpty()
            DialogHelper.showDialog(activity, getString(R.string.all_failed), it ?: "",
                getString(R.string.all_try_again), createRetryAction())
        })
        viewModel.loadingLiveData.observe(this, Observer { switcher.showLoading() })
        viewModel.dismissLiveData.observe(this, Observer { switcher.showEmpty() })
        viewModel.listLiveData.observe(this, Observer {
            switcher.showContent()
            adapter.items = it
            adapter.notifyDataSetChanged()
            // New results scroll the list back to the first item.
            requireView().findViewById<RecyclerView>(R.id.recycleList).scrollToPosition(0)
        })
        viewModel.detailEvent.observe(this, Observer {
            val intent = Intent(activity, NewsDetailActivity::class.java)
            intent.putExtra("data", it)
            startActivity(intent)
        })
        // The URL opens only while the fragment is attached to an activity.
        viewModel.webUrlEvent.observe(this, Observer { url ->
            activity?.let { UrlOpener.openUrl(it, url) }
        })

        keywordSubscription = RxBus.instance.toObservable(SearchKeywordEvent::class.java)
            .subscribe {
                // Events that arrive while the fragment has no view are dropped.
                if (isAdded && view != null) {
                    // kept so a recreated view searches the latest keyword
                    arguments?.putString("keyword", it.key)
                    viewModel.search(it.key)
                }
            }
    }

    private fun createRetryAction(): () -> Unit = {
        viewModel.search(arguments?.getString("keyword") ?: "")
    }

    private fun setupRecyclerView(view: View) {
        adapter = NewsCardAdapter()
        adapter.setOnItemClickListener(createItemClickListener())

        view.findViewById<RecyclerView>(R.id.recycleList).apply {
            layoutManager = LinearLayoutManager(this@SearchFragment.context)
            adapter = this@SearchFragment.adapter
        }
    }

    private fun setupSwitcher(view: View) {
        // The !! requires the fragment to be attached, which it is during setupViews.
        switcher = StateSwitcher.Builder(context!!)
            .setRecyclerView(view.findViewById(R.id.recycleList))
            .setShimmerLayout(view.findViewById(R.id.shimPlaceholder))
            .setEmptyView(view.findViewById(R.id.stateEmpty))
            .setDuration(500L)
            .build()
    }

    private fun createItemClickListener(): (NewsInfoDao) -> Unit = {
        viewModel.onItemClick(it)
    }

    override fun onDestroyView() {
        // Stops keyword events before the view goes. A new view subscribes again in setupViews.
        keywordSubscription?.dispose()
        super.onDestroyView()
    }
}
