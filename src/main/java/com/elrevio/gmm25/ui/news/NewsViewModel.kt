/*
 * Loads the news screen's banners and tabs through repository.loadNews and reports banner views
 * and clicks through two more requests. Each request runs on the io scheduler, and its handlers
 * run on the main thread. Results become SingleLiveEvent updates: a visibility value per section,
 * the lists themselves, then contentLoaded, or a message plus errorState on failure. Every
 * subscription is added to disposables, which onCleared clears.
 */
package com.elrevio.gmm25.ui.news

import android.util.Log
import android.view.View
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.banner.BannerDao
import com.elrevio.gmm25.news.model.NewsBannerDao
import com.elrevio.gmm25.news.model.NewsTab
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.status.StatusDao
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import java.util.HashMap

class NewsViewModel : BaseViewModel() {

    private val TAG = "NewsViewModel"

    val contentLoaded = SingleLiveEvent<Unit>()
    /**
     * Set only when a response has a non-empty banner list, so a later response without banners
     * leaves the old list here while bannerVisibility turns GONE.
     */
    val banners = SingleLiveEvent<ArrayList<BannerDao>>()
    val bannerVisibility = SingleLiveEvent<Int>()
    val items = SingleLiveEvent<ArrayList<NewsTab>>()
    val itemVisibility = SingleLiveEvent<Int>()
    val startSlideEvent = SingleLiveEvent<Unit>()
    val stopSlideEvent = SingleLiveEvent<Unit>()
    /**
     * Posted for an unsuccessful news response and for a thrown error from any of the three
     * requests; an unsuccessful banner view or click response posts only a message.
     */
    val errorState = SingleLiveEvent<Unit>()

    // The names the news screen reads its events by.
    val failMessage get() = messageLiveData
    /**
     * Same object as dismissLiveData, which processNewsResponse uses when a successful response
     * has no body.
     */
    val showEmpty get() = dismissLiveData
    val finishLoad get() = contentLoaded
    val tabs get() = items
    val tabVisibility get() = itemVisibility
    val stopAutoSlide get() = stopSlideEvent
    val startAutoSlide get() = startSlideEvent

    override fun onCleared() {
        super.onCleared()
        // All three request methods add their subscriptions to disposables, so this one clear
        // covers them all.
        disposables.clear()
    }

    fun fetchNews() {
        // The .value assignments in the handlers happen on the main thread because of observeOn.
        val subscription = repository.loadNews()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe{
                signalLoadingStarted()
            }
            .subscribe(
                this::processNewsResponse,
                this::processNewsError
            )
        disposables.add(subscription)
    }

    private fun signalLoadingStarted() {
        loadingLiveData.clear()
    }

    /**
     * Unsuccessful gives an error message and errorState, and a missing body gives only
     * dismissLiveData. Otherwise each section is decided on its own: no banners and three tabs
     * gives bannerVisibility GONE, itemVisibility VISIBLE and items holding those three tabs.
     */
    private fun processNewsResponse(response: Response<NewsBannerDao>) {
        if (response.isSuccessful) {
            response.body()?.apply {
                if (banners.isNullOrEmpty()) {
                    bannerVisibility.value = View.GONE
                } else {
                    bannerVisibility.value = View.VISIBLE
                    // Inside apply, the bare name banners is the body's list, so the qualifier is
                    // needed to reach this event.
                    this@NewsViewModel.banners.value = banners
                }
                if (newsAll.isNullOrEmpty()) {
                    itemVisibility.value = View.GONE
                } else {
                    itemVisibility.value = View.VISIBLE
                    items.value = newsAll
                }
                // Reached after both sections are decided, even when both are GONE.
                contentLoaded.clear()
            } ?: run {
                dismissLiveData.clear()
            }
        } else {
            Log.e(TAG, response.message())
            messageLiveData.value = ErrorMessages.getErrorMessage(response.code(), response.errorBody())
            errorState.clear()
        }
    }

    private fun processNewsError(e: Throwable) {
        // e.message may be null; the log gets an empty string, but messageLiveData receives the
        // null.
        Log.e(TAG, e.message.orEmpty())
        messageLiveData.value = e.message
        errorState.clear()
    }

    fun setFragmentVisible(visible: Boolean) {
        if (visible) {
            startSlideEvent.clear()
        } else {
            stopSlideEvent.clear()
        }
    }

    fun recordBannerView(item: BannerDao) {
        val subscription = repository.bannersView(buildBannerViewParams(item))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                this::processBannerViewResponse,
                this::processNewsError
            )
        disposables.add(subscription)
    }

    /**
     * A successful status is ignored, and a failure posts only a message without errorState.
     */
    private fun processBannerViewResponse(response: Response<StatusDao>) {
        if (!response.isSuccessful) {
            Log.e(TAG, response.message())
            messageLiveData.value = ErrorMessages.getErrorMessage(response.code(), response.errorBody())
        }
    }

    /**
     * Reads ProfileAuth.profile at call time, and a null banner id is sent as an empty string. It
     * differs from buildBannerClickParams only in the a value.
     */
    private fun buildBannerViewParams(item: BannerDao): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put("a", "bannersView")
            put("UUID", ProfileAuth.profile.androidId)
            put("token", ProfileAuth.profile.token)
            put("id", item.id.orEmpty())
            put("page", "news")
        }
    }

    fun recordBannerClick(item: BannerDao) {
        val subscription = repository.bannersClick(buildBannerClickParams(item))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                this::processBannerClickResponse,
                this::processNewsError
            )
        disposables.add(subscription)
    }

    private fun processBannerClickResponse(response: Response<StatusDao>) {
        if (!response.isSuccessful) {
            Log.e(TAG, response.message())
            messageLiveData.value = ErrorMessages.getErrorMessage(response.code(), response.errorBody())
        }
    }

    private fun buildBannerClickParams(item: BannerDao): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put("a", "bannersClick")
            put("UUID", ProfileAuth.profile.androidId)
            put("token", ProfileAuth.profile.token)
            put("id", item.id.orEmpty())
            put("page", "news")
        }
    }

    fun loadData() = fetchNews()

    fun onBannerViewed(item: BannerDao) = recordBannerView(item)

    fun onBannerClicked(item: BannerDao) = recordBannerClick(item)

}
