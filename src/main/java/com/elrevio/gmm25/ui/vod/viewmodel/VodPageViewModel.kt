/*
 * Loads a paged VOD list for one tab and turns each page into list items for the UI. A fetch
 * starts from the tab's jsonUrl or from the jsonUrl of the last response, runs on the io
 * scheduler, and is handled on the main thread. Each successful page first updates the shared
 * paging state. Its items are then converted off the main thread and posted to pageOneItems for
 * page 1, or to pageItems otherwise. Failures set loadFailed and signal through errorEvent,
 * dismissLiveData or messageLiveData.
 */
package com.elrevio.gmm25.ui.vod.viewmodel

import android.os.Bundle
import android.util.Log
import io.reactivex.functions.Consumer
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.vod.data.VodDao
import com.elrevio.gmm25.vod.data.VodItem
import com.elrevio.gmm25.vod.data.VodPageDao
import com.elrevio.gmm25.vod.banner.VodTabDao
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.SingleLiveEvent
import com.google.gson.Gson
import retrofit2.Response
import java.util.concurrent.Callable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class VodPageViewModel : BaseViewModel() {

    private var tab: VodTabDao? = null
    private var pageResponse: VodPageDao? = null
    private var loadFailed = false
    // 0 until the first response arrives, then the page number that response reports
    private var currentPage = 0
    var hasMore = false
        private set
    var refreshing = false
    fun isRefreshing() = refreshing
    fun hasMore() = hasMore
    private val TAG = "VodPageViewModel"

    val pageOneItems = SingleLiveEvent<ArrayList<ItemTypeParcel>>()
    val pageItems = SingleLiveEvent<ArrayList<ItemTypeParcel>>()
    val emptyEvent = SingleLiveEvent<Unit>()
    val errorEvent= SingleLiveEvent<Unit>()

    /**
     * Clears the disposables that fetchPage and publishItems add to, so pending results are not
     * delivered after the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun loadDetail(arguments: Bundle?, activeRefresh: Boolean) {
        readDetail(arguments, activeRefresh)
    }

    /**
     * The tab from the "data" argument is stored on every call, even when activeRefresh is false,
     * so reload can still use it later.
     */
    private fun readDetail(arguments: Bundle?, activeRefresh: Boolean) {
        tab = arguments?.getParcelable<VodTabDao>("data")
        if (tab != null && activeRefresh) {
            val jsonUrl = tab?.jsonUrl ?: ""
            fetchPage(jsonUrl)
        }
    }

    /**
     * Refetches only when a tab is known and the last load did not fail; loadFailed is reset only
     * by applyPageMeta on a later successful response.
     */
    fun reload() {
        if (!loadFailed && tab != null) {
            val jsonUrl = tab?.jsonUrl ?: ""
            fetchPage(jsonUrl)
        }
    }

    private fun fetchPage(path: String) {
        disposables.add(
            repository.getVodPage(path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Consumer<Disposable> { showLoading() })
                .subscribe(Consumer<Response<VodPageDao>> { handleResponse(it) }, Consumer<Throwable> { handleError(it) })
        )
    }

    /**
     * Runs when the fetch is subscribed, before the request completes, and acts only while no
     * response has set currentPage.
     */
    private fun showLoading() {
        if (currentPage == 0) {
            loadingLiveData.clear()
        }
    }

    /**
     * Paging state is applied before items are published, because toListItems reads hasMore and
     * the posting step reads currentPage. For example, a body with page 1 and two items posts to
     * pageOneItems, while a body with empty data on page 3 clears errorEvent.
     */
    private fun handleResponse(response: Response<VodPageDao>) {
        if (response.isSuccessful()) {
            if (response.body() != null) {
                applyPageMeta(response.body()!!)
                val items = response.body()?.data
                if (items != null && items.isNotEmpty()) {
                    response.body()?.let { page ->
                        page.data?.let { vods -> publishItems(vods) }
                    }
                } else {
                    if (currentPage != 1) {
                        errorEvent.clear()
                    } else {
                        dismissLiveData.clear()
                    }
                }
            } else {
                loadFailed = true
                if (currentPage != 0) {
                    errorEvent.clear()
                } else {
                    dismissLiveData.clear()
                }
            }
        } else {
            Log.e(TAG, response.message())
            loadFailed = true
            if (currentPage != 0) {
                errorEvent.clear()
            } else {
                messageLiveData.setValue(
                    ErrorMessages.instance.getErrorMessage(
                        response.code(),
                        response.errorBody()
                    )
                )
            }
        }
    }

    private fun handleError(e: Throwable) {
        Log.e(TAG, e.message ?: "")
        loadFailed = true
        if (currentPage != 0) {
            errorEvent.clear()
        } else {
            dismissLiveData.clear()
            messageLiveData.setValue(e.message)
        }
    }

    /**
     * Missing fields fall back to no further pages and page 1.
     */
    private fun applyPageMeta(response: VodPageDao) {
        pageResponse = response
        loadFailed = false
        hasMore = response.nextPage ?: false
        currentPage = response.page ?: 1
    }

    fun onTabReselected(index: Int) {
        if (index == 2) {
            emptyEvent.clear()
        }
    }

    /**
     * Follows the jsonUrl of the latest response; nothing is fetched before a first successful
     * body or when active is false.
     */
    fun loadNextPage(active: Boolean) {
        if (active && (pageResponse != null)) {
            val jsonUrl = pageResponse?.jsonUrl ?: ""
            fetchPage(jsonUrl)
        }
    }

    private fun publishItems(vods: ArrayList<VodDao>) {
        disposables.add(
            Single.fromCallable(Callable { toListItems(vods) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ArrayList<ItemTypeParcel>> {
                    if (currentPage != 1) {
                        pageItems.postValue(it)
                    } else {
                        pageOneItems.postValue(it)
                    }
                }))
    }

    /**
     * Each VodDao is serialized to JSON and parsed back as a VodItem, then tagged ITEM. When
     * hasMore is set, a trailing PROGRESS entry is added, so three items with a next page give
     * four entries.
     */
    private fun toListItems(list: ArrayList<VodDao>): ArrayList<ItemTypeParcel> {
        val result = ArrayList<ItemTypeParcel>()
        list.forEach {
            val m = Gson().fromJson(Gson().toJson(it), VodItem::class.java)
            m.itemType = ItemType.ITEM
            result.add(m)
        }
        if (hasMore) result.add(ItemTypeParcel(ItemType.PROGRESS))
        return result
    }
}
