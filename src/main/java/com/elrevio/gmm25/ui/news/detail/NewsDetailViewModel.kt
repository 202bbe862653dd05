/*
 * Turns one news entry into the item list for a detail screen. readArguments reads a NewsInfoDao
 * from the bundle and calls loadNewsDetail, which fetches JSON on an io thread. On success
 * handleNewsDetail copies the id and share URL into newsItem, calls recordView to post a view
 * record, then calls loadNewsList, which builds typed items off the main thread and posts them
 * through newsList. Request failures go to messageLiveData, and a missing entry, a null body or an
 * empty result calls clear on dismissLiveData. Every subscription is added to disposables, which
 * onCleared clears.
 */
package com.elrevio.gmm25.ui.news.detail

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.Log
import androidx.core.content.ContextCompat
import io.reactivex.functions.Consumer
import io.reactivex.Single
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
import com.google.gson.Gson
import retrofit2.Response
import java.util.concurrent.Callable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NewsDetailViewModel : BaseViewModel() {

    private val tag = "NewsDetailViewModel"

    /**
     * Null until readArguments finds a parcelable under "data". Once the detail arrives, its id
     * and shareUrl are overwritten.
     */
    private var newsItem: NewsInfoDao? = null

    /**
     * Receives a value only when buildItems returns a non-empty list. Only this class can replace
     * it.
     */
    var newsList = SingleLiveEvent<ArrayList<ItemTypeParcel>>()
        private set

    /**
     * Receives the jsonUrl of clicked items whose type is "web".
     */
    val webUrl = SingleLiveEvent<String>()

    /**
     * Receives clicked items whose type is "news".
     */
    val openNews = SingleLiveEvent<NewsInfoDao>()

    fun getNewsItem(): NewsInfoDao? = newsItem

    /**
     * Clears every subscription that the three request chains added to disposables.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * Runs from doOnSubscribe in the detail fetch, the list build and the view record, so clear is
     * called on loadingLiveData once per subscription.
     */
    private fun showProgress() {
        loadingLiveData.clear()
    }

    // Load News Detail
    private fun loadNewsDetail() {
        // readArguments only calls this with a non-null newsItem, but a null jsonUrl still becomes
        // an empty URL here.
        val url = newsItem?.jsonUrl ?: ""

        disposables.add(repository.getJsonData(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(Consumer<Disposable> { showProgress() })
            .subscribe(Consumer<Response<NewsDetailReleaseDao>> { handleNewsDetail(it) }, Consumer<Throwable> { handleError(it) })
        )
    }

    /**
     * A successful response with a null body calls clear on dismissLiveData. An unsuccessful one
     * shows a message built from the status code and error body.
     */
    private fun handleNewsDetail(response: Response<NewsDetailReleaseDao>) {
        if (response.isSuccessful()) {
            if (response.body() != null) {
                val data = response.body()
                data?.let {
                    newsItem?.apply {
                        // The id must be copied before recordView, because buildRecordParams reads
                        // newsItem.id for the "newsID" value.
                        id = it.newsID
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
            Log.e(tag, response.message())
            messageLiveData.setValue(
                ErrorMessages.getErrorMessage(response.code(), response.errorBody())
            )
        }
    }

    private fun handleError(throwable: Throwable) {
        Log.e(tag, throwable.message ?: "")
        // The message may be null, and the null is passed on as it is.
        messageLiveData.setValue(throwable.message)
    }

    private fun loadNewsList(data: NewsDetailReleaseDao) {
        // buildItems runs on an io thread inside fromCallable. Any exception it throws, such as
        // from Gson, goes to the error consumer instead of the success one.
        disposables.add(
            Single.fromCallable(Callable { OptionalModel(buildItems(data)) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Consumer<Disposable> { showProgress() })
                .subscribe(Consumer<OptionalModel<ArrayList<ItemTypeParcel>>> {
                    // A null or empty list calls clear on dismissLiveData, so the screen never
                    // gets an empty newsList.
                    if (it.value == null || it.value.isEmpty())
                        dismissLiveData.clear()
                    else newsList.postValue(it.value)
                }, Consumer<Throwable> {
                    // Shows only a generic failure string; the exception details are logged only.
                    Log.e(tag, it.message, it)
                    messageLiveData.setValue(
                        ErrorMessages.getResourceString(R.string.all_error_process_failed)
                    )
                })
        )
    }

    /**
     * Each content entry is converted to a NewsDetailItem by a Gson round trip. Text entries with
     * font size big, middle or small get ITEM_1, ITEM_2 or ITEM_3, and img entries get ITEM_4. Any
     * other entry keeps its deserialized itemType but is still added. Example: a big text, then an
     * img, plus a release list, gives ITEM_1, ITEM_4, ITEM_5 in that order.
     */
    private fun buildItems(data: NewsDetailReleaseDao) = ArrayList<ItemTypeParcel>().apply {
        data.contents?.forEach {
            // convert content to NewsDetailItem through JSON
            val item = Gson().fromJson(Gson().toJson(it), NewsDetailItem::class.java)

            if (item.typeContent == "text") {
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
            } else if (item.typeContent == "img") {
                item.itemType = ItemType.ITEM_4
            }

            add(item)
        }

        // A null newsRelease adds no ITEM_5 row. An empty one still adds it, and
        // NewsReleaseListView then hides the header.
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
        // A failure here uses the same handleError as the detail fetch, so a failed view record
        // also shows a message.
        disposables.add(
            repository.postNewsDetail(buildRecordParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Consumer<Disposable> { showProgress() })
                .subscribe(Consumer<Response<StatusDao>> { handleRecordResponse(it) }, Consumer<Throwable> { handleError(it) })
        )
    }

    /**
     * If newsItem is null the map stays empty. Otherwise a null id is sent as an empty newsID.
     */
    private fun buildRecordParams() = HashMap<String, String>().apply {
        newsItem?.let {
            put("a", "view")
            put("UUID", ProfileAuth.profile.androidId)
            put("token", ProfileAuth.profile.token)
            put("newsID", it.id ?: "")
        }
    }

    private fun handleRecordResponse(response: Response<StatusDao>) {
        // The StatusDao body of a successful response is not read.
        if (!response.isSuccessful()) {
            Log.e(tag, response.message())
            messageLiveData.postValue(
                ErrorMessages.getErrorMessage(response.code(), response.errorBody())
            )
        }
    }

    //================================================================
    // Events Response from View
    //================================================================
    fun readArguments(bundle: Bundle?) {
        // A null bundle does nothing. A bundle without a "data" parcelable calls clear on
        // dismissLiveData.
        bundle?.let {
            newsItem = it.getParcelable("data")

            if (newsItem != null) loadNewsDetail()
            else dismissLiveData.clear()
        }
    }

    fun onItemClick(item: NewsInfoDao) {
        // Items of any other type are ignored.
        if (item.type == "news") openNews.postValue(item)
        else if (item.type == "web") webUrl.postValue(item.jsonUrl)
    }

    /**
     * Builds "GMM25" followed by "NEWSFEED" in colorPink through SpanUtils.colorSpan, then returns
     * the range 0 to length of the builder as a CharSequence.
     */
    fun buildTitle(context: Context): CharSequence {
        val sb = SpannableStringBuilder()
        sb.append("GMM25")
        sb.append(
            SpanUtils.colorSpan(
                "NEWSFEED",
                ContextCompat.getColor(context, R.color.colorPink)
            )
        )

        return sb.subSequence(0, sb.length)
    }
}
