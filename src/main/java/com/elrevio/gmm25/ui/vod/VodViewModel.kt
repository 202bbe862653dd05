/*
 * Loads the video-on-demand home screen by fetching a banner and featured listing together with a
 * continue-watching list, then showing or hiding each section through visibility events. It also
 * turns a continue-watching entry into a play event for web or video playback, toggles progress
 * events, and reports banner views and clicks. Every request runs through the repository on the io
 * scheduler, returns on the main thread, and is held in disposables until onCleared. All failures
 * share handleError, which emits loadingDone and a message.
 */
package com.elrevio.gmm25.ui.vod

import android.util.Log
import android.view.View
import com.elrevio.gmm25.banner.BannerDao
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.status.StatusDao
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.SingleLiveEvent
import com.elrevio.gmm25.vod.banner.VodBannerDao
import com.elrevio.gmm25.vod.banner.VodTabDao
import com.elrevio.gmm25.vod.item.VodInfoItem
import com.elrevio.gmm25.vod.watching.VodWatchingDao
import com.elrevio.gmm25.vod.watching.VodWatchingStatusDao
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import java.util.HashMap

class VodViewModel : BaseViewModel() {
    private val tag = "VodViewModel"
    val featuredList = SingleLiveEvent<ArrayList<VodTabDao>>()
    val bannerList = SingleLiveEvent<ArrayList<BannerDao>>()
    val continueWatchingList = SingleLiveEvent<ArrayList<VodWatchingDao>>()

    /**
     * Emitted after the banner response is handled or after any request fails, so the screen can
     * end its loading state.
     */
    val loadingDone = SingleLiveEvent<Unit>()
    val showProgressEvent = SingleLiveEvent<Unit>()
    val hideProgressEvent = SingleLiveEvent<Unit>()
    var webPlayEvent = SingleLiveEvent<VodInfoItem>()
        private set
    var videoPlayEvent = SingleLiveEvent<VodInfoItem>()
        private set

    /**
     * The three visibility fields carry View.VISIBLE or View.GONE for their sections.
     */
    val continueWatchingVisibility = SingleLiveEvent<Int>()
    val bannerVisibility = SingleLiveEvent<Int>()
    val featuredVisibility = SingleLiveEvent<Int>()

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * Runs when the combined request is subscribed and signals loading through the inherited
     * loadingLiveData.
     */
    private fun showLoading() {
        loadingLiveData.clear()
    }

    fun loadVodList() {
        val vodBannerApi: Single<Response<VodBannerDao>> = repository.getVodBanners()
        val vodContinueWatching: Single<Response<VodWatchingStatusDao>> =
            repository.getContinueWatching(buildVodListParams())
        // zip waits for both calls; if either one fails, handleError receives that error and
        // neither section handler runs.
        val combined: Single<Pair<Response<VodBannerDao>, Response<VodWatchingStatusDao>>> =
            Single.zip(vodBannerApi, vodContinueWatching, PairCombiner)
        disposables.add(
            combined.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showLoading() }
                .subscribe({
                    // Continue watching is handled first and handleVodList last, because
                    // handleVodList ends by emitting loadingDone.
                    handleContinueWatching(it.second)
                    handleVodList(it.first)
                }, {
                    handleError(it)
                })
        )
    }

    /**
     * Banners and featured items are toggled independently, and a list is published only when it
     * is non-empty, so a hidden section keeps its previous list. For example, no banners and three
     * vodAll items give banner GONE and featured VISIBLE with those three items. An HTTP error
     * leaves both visibilities unchanged.
     */
    private fun handleVodList(response: Response<VodBannerDao>) {
        if (response.isSuccessful) {
            response.body()?.let {
                if (it.banners.isNullOrEmpty()) {
                    bannerVisibility.value = View.GONE
                } else {
                    bannerVisibility.value = View.VISIBLE
                    bannerList.value = it.banners
                }
                if (it.vodAll.isNullOrEmpty()) {
                    featuredVisibility.value = View.GONE
                } else {
                    featuredVisibility.value = View.VISIBLE
                    featuredList.value = it.vodAll
                }
            } ?: let {
                // A successful reply with no body emits dismissLiveData instead of changing either
                // section.
                dismissLiveData.clear()
            }
        } else {
            Log.e(tag, response.message())
            messageLiveData.value = ErrorMessages.instance
                .getErrorMessage(response.code(), response.errorBody())
        }
        // Emitted on every path through this handler.
        loadingDone.clear()
    }

    private fun handleError(throwable: Throwable) {
        // A null message is logged as an empty string but passed to messageLiveData as null.
        Log.e(tag, throwable.message ?: "")
        loadingDone.clear()
        messageLiveData.value = throwable.message
    }

    /**
     * A missing body hides the section just as an empty list does; unlike handleVodList, this
     * handler never emits loadingDone.
     */
    private fun handleContinueWatching(response: Response<VodWatchingStatusDao>) {
        if (response.isSuccessful) {
            response.body()?.let {
                if (it.data.isNullOrEmpty()) {
                    continueWatchingVisibility.value = View.GONE
                } else {
                    continueWatchingVisibility.value = View.VISIBLE
                    // The list is posted instead of set directly, unlike the other fields in this
                    // model.
                    continueWatchingList.postValue(it.data)
                }
            } ?: let {
                continueWatchingVisibility.value = View.GONE
            }
        } else {
            Log.e(tag, response.message())
            messageLiveData.value = ErrorMessages.instance
                .getErrorMessage(response.code(), response.errorBody())
        }
    }

    /**
     * Copies the watching entry into a VodInfoItem through a Gson round trip, so only fields whose
     * JSON names match carry over, and then marks it ITEM_1. A type of web goes to webPlayEvent,
     * youtube or dailymotion goes to videoPlayEvent, and any other type, or null, emits nothing.
     */
    fun routePlayback(item: VodWatchingDao) {
        val gson = Gson()
        val json = gson.toJson(item)
        gson.fromJson(json, VodInfoItem::class.java).apply {
            itemType = ItemType.ITEM_1
            when (item.type) {
                "web" -> webPlayEvent.postValue(this)
                "youtube", "dailymotion" -> videoPlayEvent.postValue(this)
            }
        }
    }

    fun setProgressVisible(isVisible: Boolean) {
        // true emits showProgressEvent and false emits hideProgressEvent; no state is kept between
        // calls.
        if (isVisible) {
            showProgressEvent.clear()
        } else {
            hideProgressEvent.clear()
        }
    }

    fun sendBannerView(item: BannerDao) {
        // Shares handleError, so a failed view report also emits loadingDone and a message.
        disposables.add(
            repository.bannersView(buildBannerViewParams(item))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleBannerView(it)
                }, {
                    handleError(it)
                })
        )
    }

    /**
     * The body is ignored on success.
     */
    private fun handleBannerView(response: Response<StatusDao>) {
        if (response.isSuccessful) {
            // do nothing
        } else {
            Log.e(tag, response.message())
            messageLiveData.value = ErrorMessages.instance
                .getErrorMessage(response.code(), response.errorBody())
        }
    }

    private fun buildBannerViewParams(item: BannerDao): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["a"] = "bannersView"
        params["UUID"] = ProfileAuth.instance.androidId
        params["token"] = ProfileAuth.instance.token
        // A null banner id is sent as an empty string, and page is fixed to rerun for both view
        // and click reports.
        params["id"] = item.id ?: ""
        params["page"] = "rerun"
        return params
    }

    fun sendBannerClick(item: BannerDao) {
        // Follows the same flow as sendBannerView but calls the click endpoint with the
        // bannersClick action.
        disposables.add(
            repository.bannersClick(buildBannerClickParams(item))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleBannerClick(it)
                }, {
                    handleError(it)
                })
        )
    }

    private fun handleBannerClick(response: Response<StatusDao>) {
        if (response.isSuccessful) {
            // do nothing
        } else {
            Log.e(tag, response.message())
            messageLiveData.value = ErrorMessages.instance
                .getErrorMessage(response.code(), response.errorBody())
        }
    }

    private fun buildBannerClickParams(item: BannerDao): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["a"] = "bannersClick"
        params["UUID"] = ProfileAuth.instance.androidId
        params["token"] = ProfileAuth.instance.token
        params["id"] = item.id ?: ""
        params["page"] = "rerun"
        return params
    }

    /**
     * Requests only the first page of continue-watching data, in the short data form.
     */
    private fun buildVodListParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["a"] = "continueWatching"
        params["UUID"] = ProfileAuth.instance.androidId
        params["token"] = ProfileAuth.instance.token
        params["dataType"] = "short"
        params["page"] = "1"
        return params
    }
}
