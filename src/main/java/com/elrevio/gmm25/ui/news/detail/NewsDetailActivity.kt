/*
 * Shows one news story and its related items in a single list, loaded by NewsDetailViewModel from
 * the intent extras. setupViews builds the toolbar, observers, adapter and state switcher before
 * readArguments, because the observers use the adapter and the switcher. The view model's events
 * choose what happens next: shimmer, empty or content state, a new detail screen for a related
 * story, or an outside URL. The share icon sends the story's share URL to a chooser.
 */
package com.elrevio.gmm25.ui.news.detail

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseActivity
import com.elrevio.gmm25.custom.widget.StateSwitcher
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.ui.news.adapters.MultiTypeNewsAdapter
import com.elrevio.gmm25.util.UrlOpener

/**
 * One news story, from the NewsInfoDao in extra "data": its text, images and related news.
 */
class NewsDetailActivity : BaseActivity<NewsDetailViewModel>() {

    private lateinit var adapter: MultiTypeNewsAdapter
    private lateinit var switcher: StateSwitcher

    override fun getLayoutId(): Int = R.layout.activity_news_detail

    override fun createViewModel(): NewsDetailViewModel = NewsDetailViewModel()

    override fun setupViews(savedInstanceState: Bundle?) {
        showTitleWithBack()
        // The title comes from the view model.
        setTitle(viewModel.buildTitle(this))
        setRightIcon(R.drawable.img_news_share, View.OnClickListener { shareNews() })

        observeViewModel()
        initRecycler()
        initSwitcher()

        viewModel.readArguments(intent.extras)
    }

    // messageLiveData is shown by BaseActivity
    private fun observeViewModel() {
        // Loading shows the shimmer placeholder. A dismiss without a list shows the empty state.
        viewModel.loadingLiveData.observe(this, Observer { switcher.showLoading() })
        viewModel.dismissLiveData.observe(this, Observer { switcher.showEmpty() })
        // Each list replaces every row in the adapter and redraws it.
        viewModel.newsList.observe(this, Observer {
            switcher.showContent()
            adapter.items = it
            adapter.notifyDataSetChanged()
        })
        // A related story opens one more NewsDetailActivity on top of this one, with the same
        // "data" extra that this screen reads.
        viewModel.openNews.observe(this, Observer {
            val intent = Intent(this, NewsDetailActivity::class.java)
            intent.putExtra("data", it)
            startActivity(intent)
        })
        viewModel.webUrl.observe(this, Observer {
            UrlOpener.openUrl(this, it)
        })
    }

    private fun initRecycler() {
        adapter = MultiTypeNewsAdapter()
        adapter.setOnItemClickListener(createItemClickListener())

        findViewById<RecyclerView>(R.id.recycleList).apply {
            layoutManager = object : LinearLayoutManager(this@NewsDetailActivity) {
                // rows fill the width: a story's image is sized (and loaded) to it
                override fun generateDefaultLayoutParams() =
                    RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            }
            adapter = this@NewsDetailActivity.adapter
        }
    }

    private fun initSwitcher() {
        // The switcher moves between the list, the shimmer and the empty view, with a 500 ms
        // transition.
        switcher = StateSwitcher.Builder(this)
            .setRecyclerView(findViewById(R.id.recycleList))
            .setShimmerLayout(findViewById(R.id.shimPlaceholder))
            .setEmptyView(findViewById(R.id.stateEmpty))
            .setDuration(500L)
            .build()
    }

    /**
     * Passes row clicks to the view model, which decides whether to open a story or a URL.
     */
    private fun createItemClickListener(): (NewsInfoDao) -> Unit = {
        viewModel.onItemClick(it)
    }

    private fun shareNews() {
        val shareUrl = viewModel.getNewsItem()?.shareUrl
        // Does nothing when the story has no share URL or the URL is empty.
        if (!shareUrl.isNullOrEmpty()) {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl)
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share with friends")
            sendIntent.type = "text/plain"
            startActivity(Intent.createChooser(sendIntent, "Share with friends"))
        }
    }
}
