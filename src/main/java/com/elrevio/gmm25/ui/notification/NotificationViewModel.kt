/*
 * Drives a paged notification list and the tap-to-read flow through RxJava chains whose results
 * surface as SingleLiveEvent signals. reload or loadNextPage set the shared page counter, then
 * fetchNotifications posts the request. handlePageResponse records hasMore and hands rows to
 * buildItemsFor, which converts them off the main thread and emits items for page 1 or moreItems
 * for later pages. openNotification posts a read request, updates the badge count, emits itemRead
 * and then routes by the item's page field. Most branches choose their signal by whether page is
 * 1.
 */
package com.elrevio.gmm25.ui.notification

import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.badge.BadgeManager
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.notification.NotificationCountStatusDao
import com.elrevio.gmm25.notification.NotificationDao
import com.elrevio.gmm25.notification.NotificationItem
import com.elrevio.gmm25.notification.NotificationStatusDao
import com.elrevio.gmm25.notification.NotificationUpdateDao
import com.elrevio.gmm25.optional.OptionalModel
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.SingleLiveEvent
import com.google.gson.Gson
import retrofit2.Response
import java.util.concurrent.Callable

class NotificationViewModel : BaseViewModel() {

    private val tag = "NotificationViewModel"

    val items = SingleLiveEvent<ArrayList<ItemTypeParcel>>()
    val moreItems = SingleLiveEvent<ArrayList<ItemTypeParcel>>()
    val itemRead = SingleLiveEvent<NotificationUpdateDao>()
    val endEvent = SingleLiveEvent<Unit>()
    val loading = SingleLiveEvent<Boolean>()
    val errorMessage = SingleLiveEvent<String>()

    /** Destination key for navigation */
    val route = SingleLiveEvent<String>()

    /** Emits the target of a "rerun" notification when it is opened */
    val rerunTarget = SingleLiveEvent<String>()

    /** Emits NewsInfoDao when a "news" notification is tapped */
    val newsTarget = SingleLiveEvent<NewsInfoDao>()

    /**
     * 1-based page sent with each list request. It is read again when each response arrives, so
     * its value at that moment decides between the first-page signals and the later-page signals.
     */
    private var page = 1
    /**
     * Taken from the server's nextPage flag on each successful response with a body, where null
     * counts as false. buildItems reads it to decide whether to append a progress row.
     */
    var hasMore: Boolean = false
        private set

    var needsRefresh: Boolean = false

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun reload() {
        // Resetting to 1 makes the response handlers use the first-page signals: items,
        // dismissLiveData and messageLiveData.
        page = 1
        fetchNotifications()
    }

    fun loadNextPage() {
        // Advances before fetching so the request carries the new number; for example, going from
        // 1 to 2 sends page=2.
        page += 1
        fetchNotifications()
    }

    fun openNotification(data: NotificationUpdateDao) {
        // Loading is switched off in both handleReadResponse and handleReadError, whatever the
        // outcome.
        loading.setValue(true)
        sendReadRequest(data)
    }

    // ── Notifications: fetch ───────────────────────────────────────────────────

    private fun showFirstPageLoading() {
        if (page == 1) loadingLiveData.clear()
    }

    private fun fetchNotifications() {
        disposables.add(
            repository.postNotificationList(buildPageParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Consumer<Disposable> { showFirstPageLoading() })
                .subscribe(
                    Consumer<Response<NotificationStatusDao>> { handlePageResponse(it) },
                    Consumer<Throwable> { handlePageError(it) }
                )
        )
    }

    private fun handlePageResponse(r: Response<NotificationStatusDao>) {
        if (r.isSuccessful()) {
            val body = r.body()
            if (body != null) {
                // Must run before buildItemsFor, because buildItems reads hasMore to decide on the
                // trailing progress row.
                storeHasMore(body)
                val list = body.data
                if (list.isNullOrEmpty()) {
                    // A null or empty list signals endEvent on later pages and dismissLiveData on
                    // the first page.
                    if (page != 1) endEvent.clear() else dismissLiveData.clear()
                } else {
                    buildItemsFor(list)
                }
            } else {
                if (page != 1) endEvent.clear() else dismissLiveData.clear()
            }
        } else {
            // On a non-2xx response, later pages get errorMessage plus endEvent, while the first
            // page reports the error through messageLiveData.
            Log.e(tag, r.message())
            if (page != 1) {
                errorMessage.setValue(ErrorMessages.getErrorMessage(r.code(), r.errorBody()))
                endEvent.clear()
            } else {
                messageLiveData.setValue(ErrorMessages.getErrorMessage(r.code(), r.errorBody()))
            }
        }
    }

    private fun handlePageError(e: Throwable) {
        Log.e(tag, e.message ?: "")
        // Transport failures clear loading here, whereas non-2xx responses in handlePageResponse
        // do not touch loading.
        loading.setValue(false)
        if (page != 1) {
            errorMessage.setValue(e.message)
            endEvent.clear()
        } else {
            messageLiveData.setValue(e.message)
        }
    }

    private fun storeHasMore(body: NotificationStatusDao) {
        // A missing flag becomes false, so no progress row is added and paging stops.
        hasMore = body.nextPage ?: false
    }

    private fun buildPageParams(): HashMap<String, String> {
        val p = HashMap<String, String>()
        p["a"] = "getData"
        p["UUID"] = ProfileAuth.profile.androidId
        p["token"] = ProfileAuth.profile.token
        // Sent as a decimal string, for example "2".
        p["page"] = page.toString()
        return p
    }

    private fun buildItemsFor(list: ArrayList<NotificationDao>) {
        // Row conversion runs on the io scheduler and is observed on the main thread; result.value
        // is checked for both null and empty.
        disposables.add(
            Single.fromCallable(Callable { OptionalModel(buildItems(list)) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Consumer<Disposable> { showFirstPageLoading() })
                .subscribe(
                    Consumer<OptionalModel<ArrayList<ItemTypeParcel>>> { result ->
                        if (result.value.isNullOrEmpty()) {
                            dismissLiveData.clear()
                            if (page != 1) endEvent.clear() else dismissLiveData.clear()
                        } else {
                            // Page 1 replaces the list through items, and every later page is
                            // emitted through moreItems.
                            if (page != 1) moreItems.postValue(result.value)
                            else items.postValue(result.value)
                        }
                    },
                    Consumer<Throwable> { e ->
                        Log.e(tag, e.message, e)
                        // A conversion failure is reported with a generic resource string on any
                        // page, without an endEvent.
                        messageLiveData.setValue(ErrorMessages.getResourceString(R.string.all_error_process_failed))
                    }
                )
        )
    }

    private fun buildItems(list: ArrayList<NotificationDao>): ArrayList<ItemTypeParcel> {
        val result = ArrayList<ItemTypeParcel>()
        for (notification in list) {
            // The Gson round trip copies each field whose JSON name matches from NotificationDao
            // into a new NotificationItem, building two Gson instances per row.
            val item = Gson().fromJson(Gson().toJson(notification), NotificationItem::class.java)
            item.itemType = ItemType.ITEM
            result.add(item)
        }
        // Add progress item to allow for pagination.
        if (hasMore) result.add(ItemTypeParcel(ItemType.PROGRESS))
        // For example, 3 notifications with hasMore true give 4 entries, the last one a PROGRESS
        // row.
        return result
    }

    // ── Read notification ─────────────────────────────────────────────────────

    private fun sendReadRequest(data: NotificationUpdateDao) {
        disposables.add(
            repository.postNotificationStatus(buildReadParams(data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<Response<NotificationCountStatusDao>> { handleReadResponse(it, data) },
                    Consumer<Throwable> { handleReadError(it) }
                )
        )
    }

    // a failed read keeps the list as it is
    private fun handleReadError(e: Throwable) {
        Log.e(tag, e.message ?: "")
        loading.setValue(false)
        messageLiveData.setValue(e.message)
    }

    private fun buildReadParams(data: NotificationUpdateDao): HashMap<String, String> {
        val p = HashMap<String, String>()
        p["a"] = "read"
        p["UUID"] = ProfileAuth.profile.androidId
        p["token"] = ProfileAuth.profile.token
        // A null item sends an empty id.
        p["id"] = data.item?.id ?: ""
        return p
    }

    private fun handleReadResponse(r: Response<NotificationCountStatusDao>, data: NotificationUpdateDao) {
        // Loading is cleared first. A successful response with a null body then does nothing else.
        loading.setValue(false)
        if (r.isSuccessful()) {
            val body = r.body()
            if (body != null) {
                // A missing unread count sets the badge to 0.
                BadgeManager.lazyInstance.count = body.countUnRead ?: 0
                data.item?.statusRead = true
                // itemRead is emitted before routing, so observers see the row marked read before
                // any navigation signal.
                itemRead.setValue(data)
                routeNotification(data)
            }
        } else {
            Log.e(tag, r.message())
            messageLiveData.setValue(ErrorMessages.getErrorMessage(r.code(), r.errorBody()))
        }
    }

    // ── Notifications: route on tap ────────────────────────────────────────────

    private fun routeNotification(data: NotificationUpdateDao) {
        // A null item gives no navigation, even though itemRead has already been emitted.
        val item = data.item ?: return
        // Unknown page values fall back to main_home. "rerun" with a null jsonUrl emits an empty
        // string, and "news" passes jsonUrl as it is.
        when (item.page) {
            "home"     -> route.setValue("main_home")
            "schedule" -> route.setValue("main_schedule")
            "messages" -> route.setValue("main_messages")
            "rerun"    -> rerunTarget.setValue(item.jsonUrl ?: "")
            "news"     -> newsTarget.setValue(NewsInfoDao("", "", "", "", "news", item.jsonUrl, ""))
            else       -> route.setValue("main_home")
        }
    }
}
