package com.elrevio.gmm25.ui.news.detail

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.Log
import androidx.core.content.ContextCompat
import c.a.d.d_2
import c.a.g_2
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.news.dao.NewsDetailReleaseDao
import com.elrevio.gmm25.news.item.NewsDetailItem
import com.elrevio.gmm25.news.item.NewsReleaseItem
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.optional.OptionalModel
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.status.StatusDao
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.SingleLiveEvent
import com.elrevio.gmm25.util.SpanUtils
import com.google.a.f_2
import g.r
import java.util.concurrent.Callable

class NewsDetailViewModel : BaseViewModel() {

    private val tag = "NewsDetailViewModel"

    private var newsItem: NewsInfoDao? = null

    var newsList = SingleLiveEvent<ArrayList<ItemTypeParcel>>()
        private set

    val webUrl = SingleLiveEvent<String>()

    val openNews = SingleLiveEvent<NewsInfoDao>()

    fun getNewsItem(): NewsInfoDao? = newsItem

    override fun onCleared() {
        super.onCleared()
        disposables.a()
    }

    private fun showProgress() {
        loadingLiveData.clear()
    }

    // Load News Detail
    private fun loadNewsDetail() {
        val url = newsItem?.jsonUrl ?: ""

        disposables.a(repository.getJsonData(url)
            .b(c.a.g.a_2.b())
            .a(c.a.a.b.a_2.a())
            .a(d_2<c.a.b.b_2> { showProgress() })
            .a(d_2<r<NewsDetailReleaseDao>> { handleNewsDetail(it) }, d_2<Throwable> { handleError(it) })
        )
    }

    private fun handleNewsDetail(response: r<NewsDetailReleaseDao>) {
        if (response.c()) {
            if (response.d() != null) {
                val data = response.d()
                data?.let {
                    newsItem?.apply {
                        id = it.newsId
                        shareUrl = it.shareUrl
                    }

                    // record news view
                    recordView()

                    loadNewsList(it)
                }

            } else {
                dismissLiveData.clear()
            }
        } else {
            Log.e(tag, response.b())
            messageLiveData.b(
                ErrorMessages.getErrorMessage(response.a(), response.e())
            )
        }
    }

    private fun handleError(throwable: Throwable) {
        Log.e(tag, throwable.message)
        messageLiveData.b(throwable.message)
    }

    private fun loadNewsList(data: NewsDetailReleaseDao) {
        disposables.a(
            g_2.a(Callable { OptionalModel(buildItems(data)) })
                .b(c.a.g.a_2.b())
                .a(c.a.a.b.a_2.a())
                .a(d_2<c.a.b.b_2> { showProgress() })
                .a(d_2<OptionalModel<ArrayList<ItemTypeParcel>>> {
                    if (it.value == null || it.value.isEmpty())
                        dismissLiveData.clear()
                    else newsList.a(it.value)
                }, d_2<Throwable> {
                    Log.e(tag, it.message, it)
                    messageLiveData.b(
                        ErrorMessages.getResourceString(R.string.all_error_process_failed)
                    )
                })
        )
    }

    private fun buildItems(data: NewsDetailReleaseDao) = ArrayList<ItemTypeParcel>().apply {
        data.contents?.forEach {
            // convert content to NewsDetailItem through JSON
            val item = f_2().a(f_2().a(it), NewsDetailItem::class.java)

            if (item.contentType == "text") {
                // set item type from font size
                when (item.fontSize) {
                    "middle" -> {
                        item.itemType = ItemType.ITEM_2
                    }
                    "small" -> {
                        item.itemType = ItemType.ITEM_3
                    }
                    "big" -> {
                        item.itemType = ItemType.ITEM_1
                    }
                }
            } else if (item.contentType == "img") {
                item.itemType = ItemType.ITEM_4
            }

            add(item)
        }

        data.newsRelease?.let {
            val item = NewsReleaseItem(it)
            item.itemType = ItemType.ITEM_5

            add(item)
        }
    }

    //================================================================
    // Record Post News Detail View
    //================================================================
    private fun recordView() {
        disposables.a(
            repository.postNewsDetail(buildRecordParams())
                .b(c.a.g.a_2.b())
                .a(c.a.a.b.a_2.a())
                .a(d_2<c.a.b.b_2> { showProgress() })
                .a(d_2<r<StatusDao>> { handleRecordResponse(it) }, d_2<Throwable> { handleError(it) })
        )
    }

    private fun buildRecordParams() = HashMap<String, String>().apply {
        newsItem?.let {
            put("a", "view")
            put("UUID", ProfileAuth.profile.androidId)
            put("token", ProfileAuth.profile.displayName)
            put("newsID", it.id ?: "")
        }
    }

    private fun handleRecordResponse(response: r<StatusDao>) {
        if (!response.c()) {
            Log.e(tag, response.b())
            messageLiveData.a(
                ErrorMessages.getErrorMessage(response.a(), response.e())
            )
        }
    }

    //================================================================
    // Events Response from View
    //================================================================
    fun readArguments(bundle: Bundle?) {
        bundle?.let {
            newsItem = it.getParcelable("data")

            if (newsItem != null) loadNewsDetail()
            else dismissLiveData.clear()
        }
    }

    fun onItemClick(item: NewsInfoDao) {
        if (item.type == "news") openNews.a(item)
        else if (item.type == "web") webUrl.a(item.jsonUrl)
    }

    fun buildTitle(context: Context): CharSequence {
        val sb = SpannableStringBuilder()
        sb.append("GMM25")
        sb.append(
            SpanUtils.colorSpan(
                "NEWSFEED",
                ContextCompat.c(context, R.color.colorPink)
            )
        )

        return sb.subSequence(0, sb.length)
    }
}
