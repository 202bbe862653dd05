/*
 * Drives the home screen: it loads the home feed, turns it into list rows, tracks the now-showing
 * program and maps taps to navigation events. loadHome fetches on the io scheduler and handles
 * results on the main thread. A body feeds both the now-showing path (handleHomeData) and the row
 * builder, which runs buildItemList on a background thread. The now-showing refresh is a loop:
 * handleHomeData schedules a timer callback from nextRefresh, the callback calls
 * tryLoadNowShowing, and that fetch's result comes back to handleHomeData. Fetches are gated by
 * visible, paused and the timer's refreshing flag, and every subscription is added to disposables,
 * which onCleared clears.
 */
package com.elrevio.gmm25.ui.home

import android.util.Log
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.home.dao.HomeDao
import com.elrevio.gmm25.home.dao.NowShowingManager
import com.elrevio.gmm25.home.dao.ProgramNowShowing
import com.elrevio.gmm25.home.dao.ProgramNowShowingStatus
import com.elrevio.gmm25.feed.item.HeaderItem
import com.elrevio.gmm25.feed.item.NewsItem
import com.elrevio.gmm25.feed.item.VodRerunItem
import com.elrevio.gmm25.feed.item.VodRerunListItem
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.vod.item.VodInfoItem
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.SingleLiveEvent
import java.util.concurrent.Callable
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class HomeViewModel : BaseViewModel() {
    private val TAG = "HomeViewModel"

    val liveVideoId = SingleLiveEvent<String>()
    val liveStoppedEvent = SingleLiveEvent<Unit>()
    val items = SingleLiveEvent<ArrayList<ItemTypeParcel>>()
    val nowShowingData = SingleLiveEvent<ProgramNowShowing>()
    val refreshFinishedEvent = SingleLiveEvent<Boolean>()
    val scrollTopEvent = SingleLiveEvent<Unit>()
    val webUrl = SingleLiveEvent<String>()
    val appUrl = SingleLiveEvent<String>()
    val newsEvent = SingleLiveEvent<NewsInfoDao>()
    val trailerEvent = SingleLiveEvent<VodInfoItem>()
    val videoEvent = SingleLiveEvent<VodInfoItem>()

    /**
     * Every assignment, even of the same value, re-checks the gate, so becoming visible can start
     * a now-showing fetch at once.
     */
    var visible = false
        set(value) {
            field = value
            tryLoadNowShowing()
        }

    var paused: Boolean = false
    private var sectionTitle = ""

    private val nowShowingTimer = NowShowingManager()

    /**
     * Disposes in-flight requests and releases the timer, so no callback reaches this model after
     * it is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
        nowShowingTimer.release()
    }

    fun loadHome() {
        // Cancels any pending now-showing refresh; the timer is scheduled again only if the new
        // response carries a program with a positive nextRefresh.
        nowShowingTimer.cancelRefresh()

        // doOnSubscribe clears loadingLiveData before the request runs; a failed request is
        // handled by handleLoadError and then clears dismissLiveData.
        disposables.add(
            repository.fetchHomeData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Consumer<Disposable> { notifyRefresh() })
                .subscribe(
                    Consumer<Response<HomeDao>> { response -> handleLoadResponse(response) },
                    Consumer<Throwable> { error -> handleLoadError(error); dismissLiveData.markStale() }
                )
        )
    }

    private fun notifyRefresh() {
        loadingLiveData.markStale()
    }

    /**
     * There are three outcomes. A present body feeds the now-showing path and builds rows. A
     * success with no body clears dismissLiveData. An HTTP error is logged, sends a message built
     * from the code and error body, and clears dismissLiveData.
     */
    private fun handleLoadResponse(response: Response<HomeDao>) {
        when {
            response.isSuccessful() && response.body() != null -> {
                handleHomeData(response.body()?.programNowShowing)
                loadNewsItems(response.body()!!)
            }
            response.isSuccessful() -> {
                dismissLiveData.markStale()
            }
            else -> {
                Log.e(TAG, response.message())

                messageLiveData.sendValue(
                    ErrorMessages.getErrorMessage(
                        code = response.code(),
                        response = response.errorBody()
                    )
                )
                dismissLiveData.markStale()
            }
        }

        // False is sent in every branch, so observers of refreshFinished hear the end of each load
        // whatever the outcome.
        refreshFinishedEvent.sendValue(false)
    }

    /**
     * Both the home load and the now-showing fetch use this, so a now-showing failure also sends
     * refreshFinishedEvent false. A null message is logged as an empty string but sent as null.
     */
    private fun handleLoadError(error: Throwable) {
        Log.e(TAG, error.message ?: "")
        refreshFinishedEvent.sendValue(false)

        messageLiveData.sendValue(error.message)
    }

    /**
     * A null program leaves everything untouched, the timer included. Example: nextRefresh 60
     * gives refreshInterval 60 and schedules the callback; nextRefresh null or 0 gives 0 and
     * nothing is scheduled.
     */
    private fun handleHomeData(data: ProgramNowShowing?) {
        data?.let {
            nowShowingData.publishValue(it)
            // tryLoadNowShowing fetches only while refreshing is true.
            nowShowingTimer.refreshing = false
            nowShowingTimer.refreshInterval = it.nextRefresh ?: 0

            if (nowShowingTimer.refreshInterval > 0) nowShowingTimer.scheduleRefresh(createRefreshCallback())

            // A null onAir counts as off air, the same as false.
            if (it.onAir == true) {
                liveVideoId.publishValue(it.dailymotionID)
            } else {
                liveStoppedEvent.markStale()
            }
        }
    }

    /**
     * Rows are built off the main thread. An empty list, with no reruns and no news, clears
     * dismissLiveData instead of being published.
     */
    private fun loadNewsItems(dao: HomeDao) {
        sectionTitle = dao.dailymotionID ?: ""

        disposables.add(
            Single.fromCallable(Callable {
                return@Callable buildItemList(dao)
            })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ArrayList<ItemTypeParcel>> { newItems ->
                    if (newItems.isNotEmpty()) {
                        items.publishValue(newItems)
                    } else {
                        dismissLiveData.markStale()
                    }
                })
        )
    }

    /**
     * The rerun section comes first, then news. Example: 2 reruns and 3 news give 6 rows: a
     * header, one list row holding both reruns, a header, then 3 news rows. A null or empty list
     * adds nothing, not even its header.
     */
    private fun buildItemList(dao: HomeDao): ArrayList<ItemTypeParcel> {
        val newItems = ArrayList<ItemTypeParcel>()

        if ((dao.vodRerun?.size ?: 0) > 0) {
            newItems.add(HeaderItem(0,"ดูย้อนหลัง", ItemType.ITEM_2))

            // each entry is copied into the item model through a JSON round trip
            val children = ArrayList<VodRerunItem>().also {
                dao.vodRerun?.forEach { vodDao ->
                    it.add(Gson().fromJson(Gson().toJson(vodDao), VodRerunItem::class.java).also { child ->
                        child.itemType = ItemType.ITEM_3
                    })
                }
            }

            newItems.add(VodRerunListItem(children))
        }

        if ((dao.newsFeeds?.size ?: 0) > 0) {
            newItems.add(HeaderItem(4,"NEWSFEED", ItemType.ITEM_1))
            dao.newsFeeds?.forEach {
                val child = Gson().fromJson(Gson().toJson(it), NewsItem::class.java).also { child ->
                    child.itemType = ItemType.ITEM_4
                }

                newItems.add(child)
            }
        }

        return newItems
    }

    fun onTabReselected(index: Int) {
        when (index) {
            // Only index 0, the home tab, scrolls to the top, and any other index is ignored.
            0 -> scrollTopEvent.markStale()
        }
    }

    /**
     * Types other than news and web are ignored. A news item is copied into NewsInfoDao through
     * JSON, so only fields whose JSON names match carry over.
     */
    fun onItemClick(item: NewsItem) {
        if (item.type == "news") {
            val info = Gson().fromJson(Gson().toJson(item), NewsInfoDao::class.java)
            info?.let {
                newsEvent.publishValue(it)
            }
        } else if (item.type == "web") {
            webUrl.publishValue(item.jsonUrl)
        }
    }

    fun reload() {
        nowShowingTimer.cancelRefresh()
        loadHome()
    }

    /**
     * This is the single gate for now-showing fetches, called from the visible setter, setActive
     * and the timer callback.
     */
    fun tryLoadNowShowing() {
        if (visible && nowShowingTimer.refreshing && !paused) {
            loadNowShowing()
        }
    }

    /**
     * Cancels the timer's pending refresh, then fetches only if the gate in tryLoadNowShowing
     * passes at that moment.
     */
    private fun createRefreshCallback(): () -> Unit = {
        nowShowingTimer.cancelRefresh()
        tryLoadNowShowing()
    }

    private fun loadNowShowing() {
        Log.d("NowShowingManager", "load")
        disposables.add(
            repository.fetchNowShowing()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<Response<ProgramNowShowingStatus>> { response -> handleNowShowingResponse(response) },
                    Consumer<Throwable> { error -> handleLoadError(error) }
                )
        )
    }

    /**
     * Only a body with a program reschedules the timer, through handleHomeData. An empty body
     * sends the empty-error string and an HTTP error sends the code-based message, and neither
     * schedules another refresh here.
     */
    private fun handleNowShowingResponse(response: Response<ProgramNowShowingStatus>) {
        when {
            response.isSuccessful() && response.body() != null -> {
                handleHomeData(response.body()?.programNowShowing)
            }
            response.isSuccessful() -> {
                messageLiveData.sendValue(
                    ErrorMessages.getResourceString(
                        R.string.all_error_empty
                    )
                )
            }
            else -> {
                Log.e(TAG, response.message())

                messageLiveData.sendValue(
                    ErrorMessages.getErrorMessage(
                        code = response.code(),
                        response = response.errorBody()
                    )
                )
            }
        }
    }

    /**
     * The checks run in order. Without GMS every type opens jsonUrl through webUrl. Next, a
     * youtube item without the app goes to appUrl. Otherwise youtube and dailymotion play through
     * videoEvent, web opens webUrl and other types do nothing. Example: dailymotion with GMS but
     * no YouTube app still plays.
     */
    fun onContentClick(data: VodRerunItem, isGmsAvailable: Boolean, isYoutubeInstalled: Boolean) {
        val json = Gson().fromJson(Gson().toJson(data), VodInfoItem::class.java).apply {
            itemType = ItemType.ITEM_1
        }

        if (!isGmsAvailable) {
            webUrl.publishValue(data.jsonUrl)
            return
        }

        if (!isYoutubeInstalled && data.type == "youtube") {
            appUrl.publishValue(data.jsonUrl)
            return
        }

        when (data.type) {
            "youtube", "dailymotion" -> videoEvent.publishValue(json)
            "web" -> {
                webUrl.publishValue(data.jsonUrl)
                return
            }
        }

    }

    // The names the home screen reads its events and actions by.
    fun failedMessage() = messageLiveData
    fun loadingState() = loadingLiveData
    fun emptyState() = dismissLiveData
    fun homeItems() = items
    fun liveUrl() = liveVideoId
    fun liveStopped() = liveStoppedEvent
    fun nowShowing() = nowShowingData
    fun refreshFinished() = refreshFinishedEvent
    fun scrollTop() = scrollTopEvent
    fun newsDetail() = newsEvent
    fun openLink() = webUrl
    fun youtubeWarning() = appUrl
    fun vodPlay() = videoEvent
    fun vodLink() = trailerEvent
    /**
     * Always false, whatever the model's state.
     */
    fun liveOption() = false

    fun setFragmentVisible(visible: Boolean) {
        this.visible = visible
    }

    // Paused: no now-showing fetch until resumed. A refresh that falls due meanwhile is kept for
    // the resume.
    fun setActive(active: Boolean) {
        paused = !active
        tryLoadNowShowing()
    }

    /**
     * Cancels the pending refresh and sets refreshing when an interval is known. The next
     * tryLoadNowShowing after becoming visible or active then fetches at once instead of waiting
     * for the timer.
     */
    fun stopUpdates() {
        nowShowingTimer.cancelRefresh()
        nowShowingTimer.refreshing = nowShowingTimer.refreshInterval > 0
    }

    fun onIndexSelected(index: Int) = onTabReselected(index)
    fun playRerun(data: VodRerunItem, isGmsAvailable: Boolean, isYoutubeInstalled: Boolean) = onContentClick(data, isGmsAvailable, isYoutubeInstalled)
    fun openNews(item: NewsItem) = onItemClick(item)
    fun refresh() = reload()

    /**
     * markStale calls clear on the event; sendValue and publishValue both call setValue, so they
     * behave alike.
     */
    private fun <T> SingleLiveEvent<T>.markStale() = clear()
    private fun <T> SingleLiveEvent<T>.sendValue(value: T?) = setValue(value)
    private fun <T> SingleLiveEvent<T>.publishValue(value: T?) = setValue(value)
}
