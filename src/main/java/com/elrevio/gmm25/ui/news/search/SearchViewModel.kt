/*
 * Runs news searches against the repository and reports the results as LiveData events for
 * SearchFragment. search cancels any earlier request and then posts to the network on the io
 * scheduler, with results back on the main thread. The response becomes a list, an empty signal or
 * an error message. onItemClick sends a row either to the detail event or to the web URL event,
 * depending on its type.
 */
package com.elrevio.gmm25.ui.news.search

import android.util.Log
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.news.response.NewsSearchStatus
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import java.util.HashMap

class SearchViewModel : BaseViewModel() {

    private val TAG = "SearchViewModel"

    val listLiveData = SingleLiveEvent<ArrayList<NewsInfoDao>>()
    val detailEvent = SingleLiveEvent<NewsInfoDao>()
    val webUrlEvent = SingleLiveEvent<String>()

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    // A new keyword drops the search still running for the previous one
    fun search(keyword: String) {
        // Disposing the earlier subscription means a slow old result can never replace a newer
        // one.
        disposables.clear()
        // An empty keyword sends no request. It calls dismissLiveData.clear(), which the fragment
        // observes to show its empty state.
        if (keyword.isEmpty()) {
            dismissLiveData.clear()
            return
        }
        val subscription = repository.postNewsList(buildSearchParams(keyword))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Loading is signalled when the request is subscribed, before any network work.
                loadingLiveData.clear()
            }
            .subscribe(
                this::processSearchResponse,
                this::processSearchError
            )
        disposables.add(subscription)
    }

    private fun processSearchResponse(response: Response<NewsSearchStatus>) {
        if (response.isSuccessful) {
            // Null entries are removed. A null body, null data or a list with nothing left all
            // count as empty.
            val list = response.body()?.data?.filterNotNull()
            if (list.isNullOrEmpty()) {
                dismissLiveData.clear()
            } else {
                listLiveData.value = ArrayList(list)
            }
        } else {
            Log.e(TAG, response.message())
            // HTTP errors give a message built from the status code and error body.
            messageLiveData.value = ErrorMessages.getErrorMessage(response.code(), response.errorBody())
        }
    }

    private fun processSearchError(e: Throwable) {
        Log.e(TAG, e.message.orEmpty())
        // Failures such as a lost connection pass the throwable's message, which may be null.
        messageLiveData.value = e.message
    }

    private fun buildSearchParams(keyword: String): HashMap<String, String> {
        // Besides the keyword, the request carries the action "a"="search" and the profile's
        // androidId and token.
        return HashMap<String, String>().apply {
            put("a", "search")
            put("UUID", ProfileAuth.profile.androidId)
            put("token", ProfileAuth.profile.token)
            put("keyword", keyword)
        }
    }

    fun onItemClick(item: NewsInfoDao) {
        // Only "news" and "web" rows do anything. A "web" row opens its jsonUrl, and other types
        // are ignored.
        if (item.type == "news")
            detailEvent.value = item
        else if (item.type == "web") {
            webUrlEvent.value = item.jsonUrl
        }
    }

}
