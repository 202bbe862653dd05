package com.elrevio.gmm25.ui.notification

import android.util.Log
import c.a.a.b.AndroidSchedulers
import c.a.b.Disposable
import c.a.d.Consumer
import c.a.g.Schedulers
import c.a.g_2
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
import com.google.a.Gson
import g.Response
import java.util.concurrent.Callable

class NotificationViewModel : BaseViewModel() {

    private val tag = "NotificationViewModel"

    val items = SingleLiveEvent<ArrayList<ItemTypeParcel>>()
    val moreItems = SingleLiveEvent<ArrayList<ItemTypeParcel>>()
    val itemClick = SingleLiveEvent<NotificationUpdateDao>()
    val endEvent = SingleLiveEvent<Unit>()
    val loading = SingleLiveEvent<Boolean>()
    val errorMessage = SingleLiveEvent<String>()

    /** Destination key for navigation */
    val route = SingleLiveEvent<String>()

    /** Emits the target of a "rerun" notification when it is opened */
    val rerunTarget = SingleLiveEvent<String>()

    /** Emits NewsInfoDao when a "news" notification is tapped */
    val newsTarget = SingleLiveEvent<NewsInfoDao>()

    private var page = 1
    var hasMore: Boolean = false
        private set

    var needsRefresh: Boolean = false

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun reload() {
        page = 1
        fetchNotifications()
    }

    fun loadNextPage() {
        page += 1
        fetchNotifications()
    }

    fun openNotification(data: NotificationUpdateDao) {
        loading.b(true)
        sendReadRequest(data)
    }

    // ── Notifications: fetch ───────────────────────────────────────────────────

    private fun notifyEmptyPage() {
        if (page == 1) loadingLiveData.clear()
    }

    private fun fetchNotifications() {
        disposables.add(
            repository.q(buildPageParams())
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .a(Consumer<Disposable> { notifyEmptyPage() })
                .a(
                    Consumer<Response<NotificationStatusDao>> { handlePageResponse(it) },
                    Consumer<Throwable> { handlePageError(it) }
                )
        )
    }

    private fun handlePageResponse(r: Response<NotificationStatusDao>) {
        if (r.c()) {
            val body = r.d()
            if (body != null) {
                storeHasMore(body)
                val list = body.data
                if (list.isNullOrEmpty()) {
                    if (page != 1) endEvent.clear() else dismissLiveData.clear()
                } else {
                    buildItemsFor(list)
                }
            } else {
                if (page != 1) endEvent.clear() else dismissLiveData.clear()
            }
        } else {
            Log.e(tag, r.b())
            if (page != 1) {
                errorMessage.b(ErrorMessages.getErrorMessage(r.a(), r.e()))
                endEvent.clear()
            } else {
                messageLiveData.b(ErrorMessages.getErrorMessage(r.a(), r.e()))
            }
        }
    }

    private fun handlePageError(e: Throwable) {
        Log.e(tag, e.message)
        loading.b(false)
        if (page != 1) {
            errorMessage.b(e.message)
            endEvent.clear()
        } else {
            messageLiveData.b(e.message)
        }
    }

    private fun storeHasMore(body: NotificationStatusDao) {
        hasMore = body.nextPage ?: false
    }

    private fun buildPageParams(): HashMap<String, String> {
        val p = HashMap<String, String>()
        p["a"] = "getData"
        p["UUID"] = ProfileAuth.profile.androidId
        p["token"] = ProfileAuth.profile.displayName
        p["page"] = page.toString()
        return p
    }

    private fun buildItemsFor(list: ArrayList<NotificationDao>) {
        disposables.add(
            g_2.a(Callable { OptionalModel(buildItems(list)) })
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .a(Consumer<Disposable> { notifyEmptyPage() })
                .a(
                    Consumer<OptionalModel<ArrayList<ItemTypeParcel>>> { result ->
                        if (result.value.isNullOrEmpty()) {
                            dismissLiveData.clear()
                            if (page != 1) endEvent.clear() else dismissLiveData.clear()
                        } else {
                            if (page != 1) moreItems.a(result.value)
                            else items.a(result.value)
                        }
                    },
                    Consumer<Throwable> { e ->
                        Log.e(tag, e.message, e)
                        messageLiveData.b(ErrorMessages.getResourceString(R.string.all_error_process_failed))
                    }
                )
        )
    }

    private fun buildItems(list: ArrayList<NotificationDao>): ArrayList<ItemTypeParcel> {
        val result = ArrayList<ItemTypeParcel>()
        for (notification in list) {
            val item = Gson().fromJson(Gson().toJson(notification), NotificationItem::class.java)
            item.itemType = ItemType.ITEM
            result.add(item)
        }
        // Add progress item to allow for pagination.
        if (hasMore) result.add(ItemTypeParcel(ItemType.PROGRESS))
        return result
    }

    // ── Read notification ─────────────────────────────────────────────────────

    private fun sendReadRequest(data: NotificationUpdateDao) {
        disposables.add(
            repository.r(buildReadParams(data))
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .a(
                    Consumer<Response<NotificationCountStatusDao>> { handleReadResponse(it, data) },
                    Consumer<Throwable> { handlePageError(it) }
                )
        )
    }

    private fun buildReadParams(data: NotificationUpdateDao): HashMap<String, String> {
        val p = HashMap<String, String>()
        p["a"] = "read"
        p["UUID"] = ProfileAuth.profile.androidId
        p["token"] = ProfileAuth.profile.displayName
        p["id"] = data.item?.id ?: ""
        return p
    }

    private fun handleReadResponse(r: Response<NotificationCountStatusDao>, data: NotificationUpdateDao) {
        loading.b(false)
        if (r.c()) {
            val body = r.d()
            if (body != null) {
                BadgeManager.lazyInstance.count = body.countUnRead ?: 0
                data.item?.statusRead = true
                itemClick.b(data)
                routeNotification(data)
            }
        } else {
            Log.e(tag, r.b())
            messageLiveData.b(ErrorMessages.getErrorMessage(r.a(), r.e()))
        }
    }

    // ── Notifications: route on tap ────────────────────────────────────────────

    private fun routeNotification(data: NotificationUpdateDao) {
        val item = data.item ?: return
        when (item.page) {
            "home"     -> route.b("main_home")
            "schedule" -> route.b("main_schedule")
            "messages" -> route.b("main_messages")
            "rerun"    -> rerunTarget.b(item.jsonUrl ?: "")
            "news"     -> newsTarget.b(NewsInfoDao("", "", "", "", "news", item.jsonUrl, ""))
            else       -> route.b("main_home")
        }
    }
}
