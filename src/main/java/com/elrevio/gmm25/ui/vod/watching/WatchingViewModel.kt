/*
 * Loads the continue-watching list one page at a time and turns each response into one-shot events
 * for the screen. loadPage sends the current page number, and processResponse records whether more
 * pages exist before handing the data to emitItems. emitItems converts the rows off the main
 * thread and adds a progress row when another page follows. The page counter picks each outcome:
 * page 1 shows, empties or fails the whole screen, while later pages append rows or drop the
 * progress row. isLoading is shared with the activity's scroll listener to keep requests from
 * overlapping.
 */
package com.elrevio.gmm25.ui.vod.watching

import android.util.Log
import io.reactivex.functions.Consumer
import io.reactivex.Single
import com.google.gson.Gson
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.vod.item.VodInfoItem
import com.elrevio.gmm25.vod.watching.VodWatchingDao
import com.elrevio.gmm25.vod.watching.VodWatchingStatusDao
import com.elrevio.gmm25.util.ErrorMessages
import retrofit2.Response
import java.util.HashMap
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WatchingViewModel : BaseViewModel() {

    private val TAG = "WatchingViewModel"

    private var firstPageItems = com.elrevio.gmm25.util.SingleLiveEvent<ArrayList<ItemTypeParcel>>()
    private var nextPageItems = com.elrevio.gmm25.util.SingleLiveEvent<ArrayList<ItemTypeParcel>>()
    /**
     * Tells the activity to remove the trailing progress row after a later page yields nothing.
     */
    private val progressRemovedEvent = com.elrevio.gmm25.util.SingleLiveEvent<Unit>()

    private var webVideoEvent = com.elrevio.gmm25.util.SingleLiveEvent<VodInfoItem>()
    private var externalVideoEvent = com.elrevio.gmm25.util.SingleLiveEvent<VodInfoItem>()

    private var hasNext = false
    /**
     * Set by the activity when it asks for more and cleared by the activity once the next page has
     * been delivered.
     */
    var isLoading = false

    /**
     * Starts at 1 and only ever grows through loadNextPage, and every branch compares against 1.
     */
    private var page: Int = 1

    fun getFirstPageItemsLiveData(): com.elrevio.gmm25.util.SingleLiveEvent<ArrayList<ItemTypeParcel>> {
        return firstPageItems
    }

    fun getNextPageItemsLiveData(): com.elrevio.gmm25.util.SingleLiveEvent<ArrayList<ItemTypeParcel>> {
        return nextPageItems
    }

    fun getProgressRemovedLiveData() = progressRemovedEvent

    fun getWebVideoLiveData() = webVideoEvent
    fun getExternalVideoLiveData() = externalVideoEvent

    val hasNextPage: Boolean
        get() = hasNext

    override fun onCleared() {
        super.onCleared()
        // Disposes pending requests and conversions so that no callback fires events after the
        // view model is gone.
        disposables.clear()
    }

    private fun showLoading() {
        // Only the first load touches loadingLiveData, which the activity maps to its loading
        // layout; later pages keep the list on screen with its progress row.
        if (page == 1) {
            loadingLiveData.clear()
        }
    }

    private fun processResponse(response: Response<VodWatchingStatusDao>) {
        if (response.isSuccessful()) {
            if (response.body() != null) {
                // hasNext must be updated before emitItems, because convertItems reads it to
                // decide on the progress row.
                updateHasNext(response.body()!!)
                if (response.body()?.data != null) {
                    emitItems(response.body()?.data!!)
                } else {
                    // A missing data list means the first page is empty, so the screen shows its
                    // empty layout, or a later page simply ends the list.
                    if (page != 1) {
                        progressRemovedEvent.clear()
                    } else {
                        dismissLiveData.clear()
                    }
                }
            } else {
                if (page != 1) {
                    progressRemovedEvent.clear()
                } else {
                    dismissLiveData.clear()
                }
            }
        } else {
            Log.e(TAG, response.message())
            // Only a first-page failure reaches the user as a dialog built from the HTTP code and
            // error body; later pages just lose the progress row.
            if (page != 1) {
                progressRemovedEvent.clear()
            } else {
                messageLiveData.setValue(
                    ErrorMessages.getErrorMessage(
                        response.code(),
                        response.errorBody()
                    )
                )
            }
        }
    }

    private fun processError(e: Throwable) {
        Log.e(TAG, e.message ?: "")
        // Network or parsing exceptions follow the same page split as unsuccessful responses.
        if (page != 1) {
            progressRemovedEvent.clear()
        } else {
            messageLiveData.setValue(e.message)
        }
    }

    // Create parameters
    private fun buildParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["a"] = "continueWatching"
        params["UUID"] = ProfileAuth.profile.androidId
        params["token"] = ProfileAuth.profile.token
        params["dataType"] = "all"
        // The current counter is sent as text, e.g. "2" after one call to loadNextPage.
        params["page"] = page.toString()
        return params
    }

    private fun emitItems(list: ArrayList<VodWatchingDao>) {
        disposables.add(Single.fromCallable<ArrayList<ItemTypeParcel>> {
            convertItems(list)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<ArrayList<ItemTypeParcel>> { items ->
                if (page != 1) {
                    // postValue delivers on the main thread, where this callback already runs, and
                    // the page decides whether the list is replaced or extended.
                    nextPageItems.postValue(items)
                } else {
                    firstPageItems.postValue(items)
                }
            }, Consumer<Throwable> { e ->
                Log.e(TAG, e.message, e)
                // A conversion failure opens the error dialog whatever the page.
                messageLiveData.setValue(ErrorMessages.getResourceString(R.string.all_error_process_failed))
            }))
    }

    private fun convertItems(list: ArrayList<VodWatchingDao>): ArrayList<ItemTypeParcel> {
        val items = ArrayList<ItemTypeParcel>()
        for (item in list) {
            // Gson round-trips each row through JSON, so only fields whose JSON names match carry
            // over into VodInfoItem.
            val jsonData = Gson().toJson(item)
            val itemParcel = Gson().fromJson(jsonData, VodInfoItem::class.java)
            itemParcel.itemType = ItemType.ITEM
            items.add(itemParcel)
        }
        // An empty list with more pages still yields a single progress row.
        if (hasNext) {
            items.add(ItemTypeParcel(ItemType.PROGRESS))
        }
        return items
    }

    private fun updateHasNext(status: VodWatchingStatusDao) {
        // A missing nextPage counts as no further pages.
        hasNext = status.nextPage ?: false
    }

    fun loadPage() {
        disposables.add(repository.getContinueWatching(buildParams())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(Consumer<Disposable> {
                // Runs when the request is subscribed, before any response arrives.
                showLoading()
            })
            .subscribe(Consumer<Response<VodWatchingStatusDao>> { response ->
                processResponse(response)
            }, Consumer<Throwable> { error ->
                processError(error)
            }))
    }

    fun loadNextPage() {
        // Incremented before loading so that buildParams and the page checks both see the new
        // page.
        page++
        loadPage()
    }

    // Web links are opened by the link opener, video hosts play in the app
    fun dispatchVideo(data: VodInfoItem) {
        // Any other type value is ignored and no event is sent.
        when (data.type) {
            "web" -> webVideoEvent.postValue(data)
            "youtube", "dailymotion" -> externalVideoEvent.postValue(data)
        }
    }

}
