/*
 * Loads a VOD from the intent's "url" extra, stores the response in a VodItemBuilder, and then
 * builds episode and highlight lists off the main thread in pages of 30. Results, subscription
 * state and navigation targets are published through SingleLiveEvent fields. The flow is
 * loadFromIntent, then loadVod, then applyVodResponse, which stores the body and starts both the
 * subscription-status request and the first page. Later pages come from loadNextEpisodes or
 * loadNextPage, each of which bumps its own counter before building. Every Rx chain is added to
 * disposables, which onCleared disposes.
 */
package com.elrevio.gmm25.ui.vod.episode

import android.content.Intent
import android.util.Log
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.vod.subscribe.SubscribeCountStatusDao
import com.elrevio.gmm25.vod.subscribe.SubscribeStatusDao
import com.elrevio.gmm25.vod.VodEpisodeCoverDao
import com.elrevio.gmm25.vod.VodEpisodeDao
import com.elrevio.gmm25.vod.VodHighlight
import com.elrevio.gmm25.vod.VodItemBuilder
import com.elrevio.gmm25.vod.item.VodInfoItem
import com.elrevio.gmm25.optional.OptionalModel
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.SingleLiveEvent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import java.util.concurrent.Callable

// The cover, web link and profile under the names this view model reads them by
private val VodItemBuilder.episodeCover get() = getEpisodeCover()
private fun VodInfoItem.getWebUrl() = webUrl
private fun ProfileAuth.Companion.getProfile() = ProfileAuth.instance

class EpisodeViewModel : BaseViewModel() {

  var episodeList = SingleLiveEvent<ArrayList<ItemTypeParcel>>()
  var pageData = SingleLiveEvent<VodHighlight>()
  var moreEpisodes = SingleLiveEvent<ArrayList<ItemTypeParcel>>()
  var channel = SingleLiveEvent<VodEpisodeCoverDao>()
  val refreshSignal = SingleLiveEvent<Unit>()
  val currentVod = SingleLiveEvent<VodInfoItem>()
  var suggestedVod = SingleLiveEvent<VodInfoItem>()
  val webUrl = SingleLiveEvent<String>()
  val externalUrl = SingleLiveEvent<String>()
  var playerVod = SingleLiveEvent<VodInfoItem>()
  val loginRequired = SingleLiveEvent<Unit>()
  val subscribed = SingleLiveEvent<Boolean>()
  var subscribeMessage = SingleLiveEvent<String>()
  /**
   * Written by buildInitialEpisodes and buildNextPage on the io thread, and cleared by
   * resetPagination; highlight paging never touches it.
   */
  var hasMorePages = false
    private set

  private val TAG = "EpisodeViewModel"

  /**
   * Only stored and read here; each loadVod resets it to false through resetPagination.
   */
  private var autoPlay = false
  fun setAutoPlay(value: Boolean) {
    autoPlay = value
  }

  fun isAutoPlay() = autoPlay

  /**
   * One-based page counters: pageIndex drives the episode list and pageNumber drives highlights.
   * Page n starts at offset (n - 1) * 30, so pageIndex 3 reads items 60 to 89.
   */
  private var pageIndex = 1
  private var pageNumber = 1

  private lateinit var itemBuilder: VodItemBuilder

  init {
    itemBuilder = VodItemBuilder()
  }

  override fun onCleared() {
    super.onCleared()
    disposables.dispose()
  }

  /**
   * A null intent, missing extras, or a missing or empty "url" leaves the view model untouched.
   */
  fun loadFromIntent(intent: Intent?) {
    val bundle = intent?.extras
    bundle?.let {
      val url = it.getString("url", "")
      if (url.isNotEmpty()) loadVod(url)
    }
  }

  private fun loadVod(url: String) {
    // Reset first, so counters left from a previously loaded VOD cannot shift the offsets of the
    // new one.
    resetPagination()
    disposables.add(
      repository.getVod(url)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .doOnSubscribe {
            showLoading()
          }
          .subscribe({ response ->
            applyVodResponse(response)
          }, { err ->
            applyVodError(err)
          })
    )
  }

  private fun resetPagination() {
    pageIndex = 1
    pageNumber = 1
    hasMorePages = false
    autoPlay = false
  }

  private fun showLoading() {
    loadingLiveData.clear()
  }

  /**
   * Three outcomes: success with a body stores it and starts the follow-up loads; success with a
   * null body calls dismissLiveData.clear(); failure turns the code and error body into a message.
   * refreshSignal is cleared in every case.
   */
  private fun applyVodResponse(response: Response<VodEpisodeDao>) {
    if (response.isSuccessful) {
      val resultItem = response.body()
      resultItem?.let {
        // This must come before the two calls below, because both build their requests or lists
        // from itemBuilder.
        itemBuilder.vodEpisode = it
        loadSubscriptionStatus()
        loadFirstPage()
      } ?: dismissLiveData.clear()
    }
    else {
      Log.e(TAG, response.message())
      messageLiveData.setValue(ErrorMessages.instance.getErrorMessage(response.code(), response.errorBody()))
    }
    refreshSignal.clear()
  }

  private fun applyVodError(error: Throwable) {
    Log.e(TAG, error.message ?: "")
    refreshSignal.clear()
    messageLiveData.setValue(error.message)
  }

  private fun loadFirstPage() {
    disposables.add(Single.fromCallable<ArrayList<ItemTypeParcel>>(
        Callable {
          buildInitialEpisodes()
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer<ArrayList<ItemTypeParcel>> {
          // The cover is posted to channel before episodeList, and only when it is non-null.
          val epCover = itemBuilder.episodeCover
          if (epCover != null)
            channel.postValue(epCover)
          episodeList.postValue(it)
        }, Consumer { error ->
          Log.e(TAG, error.message, error)
          messageLiveData.setValue(ErrorMessages.instance.getResourceString(R.string.all_error_process_failed))
        }))
  }

  /**
   * The first page holds the VOD items followed by episodes 0 to 29. A trailing PROGRESS row is
   * added, and hasMorePages set, when hasEpisode(30) reports more to load.
   */
  private fun buildInitialEpisodes(): ArrayList<ItemTypeParcel> {
    val episodes = ArrayList<ItemTypeParcel>()

    episodes.addAll(itemBuilder.getVodItems())
    episodes.addAll(itemBuilder.getEpisodeItems(30, 0))

    if (itemBuilder.hasEpisode(30)) {
      episodes.add(ItemTypeParcel(ItemType.PROGRESS))
      hasMorePages = true
    }
    else {
      hasMorePages = false
    }
    return episodes
  }

  private fun loadMoreEpisodes() {
    disposables.add(Single.fromCallable<ArrayList<ItemTypeParcel>>(
        Callable {
          buildNextPage()
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer<ArrayList<ItemTypeParcel>> {
          moreEpisodes.postValue(it)
        }, Consumer { error ->
          Log.e(TAG, error.message, error)
          messageLiveData.setValue(ErrorMessages.instance.getResourceString(R.string.all_error_process_failed))
        }))
  }

  private fun buildNextPage(): ArrayList<ItemTypeParcel> {
    val episodes = ArrayList<ItemTypeParcel>()

    // With pageIndex 2, offset is 30, items 30 to 59 are taken, and hasEpisode(60) decides whether
    // a PROGRESS row follows.
    val offset = (pageIndex - 1) * 30
    episodes.addAll(itemBuilder.getEpisodeItems(30, offset))
    if (itemBuilder.hasEpisode(pageIndex * 30)) {
      episodes.add(ItemTypeParcel(ItemType.PROGRESS))
      hasMorePages = true
    }
    else {
      hasMorePages = false
    }
    return episodes
  }

  /**
   * page is only carried into VodHighlight; which highlights are loaded depends on pageNumber
   * alone.
   */
  private fun loadPagedEpisodes(page: Int) {
    disposables.add(Single.fromCallable<ArrayList<ItemTypeParcel>>(
        Callable {
          buildPagedEpisodes()
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer<ArrayList<ItemTypeParcel>> {
          pageData.postValue(VodHighlight(it, page))
        }, Consumer { error ->
          Log.e(TAG, error.message, error)
          messageLiveData.setValue(ErrorMessages.instance.getResourceString(R.string.all_error_process_failed))
        }))
  }

  private fun buildPagedEpisodes(): ArrayList<ItemTypeParcel> {
    val episodes = ArrayList<ItemTypeParcel>()

    // With pageNumber 2, offset is 30 and hasHighlight(60) decides the PROGRESS row. Unlike the
    // episode pages, this leaves hasMorePages as it is.
    val offset = (pageNumber - 1) * 30
    episodes.addAll(itemBuilder.getHighlightItems(30, offset))
    if (itemBuilder.hasHighlight(pageNumber * 30)) {
      episodes.add(ItemTypeParcel(ItemType.PROGRESS))
    }
    return episodes
  }

  private fun loadCurrentVod() {
    disposables.add(Single.fromCallable<OptionalModel<VodInfoItem?>>(
        Callable {
          // Wrapped because an RxJava 2 Single cannot emit null; when there is no episode, the
          // subscriber receives an empty optional and posts nothing.
          OptionalModel(findCurrentVod())
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer<OptionalModel<VodInfoItem?>> {
          it?.let { optional ->
            optional.value?.let { vod ->
              currentVod.postValue(vod)
            }
          }
        }, Consumer { error ->
          Log.e(TAG, error.message, error)
          messageLiveData.setValue(ErrorMessages.instance.getResourceString(R.string.all_error_process_failed))
        }))
  }

  /**
   * Returns the first episode item, or null when the builder has none.
   */
  private fun findCurrentVod(): VodInfoItem? {
    var vod: VodInfoItem? = null
    val episodeItems = itemBuilder.getEpisodeItems(1, 0)

    if (episodeItems.size > 0) vod = episodeItems[0]

    return vod
  }

  /**
   * Sends whatever value subscribed already holds. Network errors go through applyVodError, which
   * also clears refreshSignal.
   */
  private fun updateSubscription() {
    disposables.add(repository.setChannelSubscribe(buildSubscribeParams())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ response ->
          applySubscriptionResponse(response)
        }, { e ->
          applyVodError(e)
        }))
  }

  private fun applySubscriptionResponse(response: Response<SubscribeCountStatusDao>) {
    if (response.isSuccessful) {
      response.body()?.let {
        subscribeMessage.setValue(it.channelSubscribeKey)
      } ?: kotlin.run {
        messageLiveData.setValue(ErrorMessages.instance.getResourceString(R.string.all_error_empty))
      }
    }
    else {
      Log.e(TAG, response.message())
      // A 401 asks the UI to log in instead of showing an error message.
      if (response.code() == 401) loginRequired.clear()
      else
        messageLiveData.setValue(ErrorMessages.instance.getErrorMessage(response.code(), response.errorBody()))
    }
  }

  /**
   * "a" is "subscribe" only when subscribed.value is true, so null counts as unsubscribe. Without
   * a cover the map stays empty, and a missing vodId is sent as "".
   */
  private fun buildSubscribeParams(): HashMap<String, String> {
    val params = HashMap<String, String>()
    itemBuilder.episodeCover?.let { ch ->
      params["a"] = if (subscribed.value == true) "subscribe" else "unsubscribe"
      params["UUID"] = ProfileAuth.getProfile().androidId
      params["token"] = ProfileAuth.getProfile().token
      params["channelID"] = ch.vodId ?: ""
    }
    return params
  }

  private fun loadSubscriptionStatus() {
    disposables.add(repository.subscribe(buildStatusParams())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ response ->
          applySubscriptionStatusResponse(response)
        }, { e ->
          applyVodError(e)
        }))
  }

  private fun applySubscriptionStatusResponse(response: Response<SubscribeStatusDao>) {
    if (response.isSuccessful) {
      response.body()?.let {
        // A null statusSubscribe is published as false.
        subscribed.setValue(it.statusSubscribe ?: false)
      } ?: kotlin.run {
        messageLiveData.setValue(ErrorMessages.instance.getResourceString(R.string.all_error_empty))
      }
    }
    else {
      Log.e(TAG, response.message())
      messageLiveData.setValue(ErrorMessages.instance.getErrorMessage(response.code(), response.errorBody()))
    }
  }

  /**
   * Same shape as buildSubscribeParams, but the id goes under "vodID" and the action is the status
   * query. It is empty when there is no cover.
   */
  private fun buildStatusParams(): HashMap<String, String> {
    val params = HashMap<String, String>()
    itemBuilder.episodeCover?.let { vod ->
      params["a"] = "getStatusSubscribe"
      params["UUID"] = ProfileAuth.getProfile().androidId
      params["token"] = ProfileAuth.getProfile().token
      params["vodID"] = vod.vodId ?: ""
    }
    return params
  }

  fun loadNextPage(page: Int) {
    // Incremented before loading, so the first call after a reset builds page 2 at offset 30,
    // following the initial page.
    pageNumber++
    loadPagedEpisodes(page)
  }

  fun loadNextEpisodes() {
    // Same pre-increment as loadNextPage: the first call reads episodes 30 to 59.
    pageIndex++
    loadMoreEpisodes()
  }

  fun refreshCurrentVod() {
    loadCurrentVod()
  }

  /**
   * Routing: a non-player item goes to webUrl, and a player item that is not playable goes to
   * externalUrl. A playable item goes to playerVod for "youtube" or "dailymotion" and to webUrl
   * for "web". Any other type, or a null type, posts nothing.
   */
  fun openVodItem(data: VodInfoItem, isPlayer: Boolean, isPlayable: Boolean) {
    if (!isPlayer) {
      webUrl.postValue(data.getWebUrl())
    }
    else {
      if (!isPlayable) externalUrl.postValue(data.getWebUrl())
      else
        data.type?.let {
          when (it) {
            "youtube", "dailymotion" -> {
              playerVod.postValue(data)
            }
            "web" -> {
              webUrl.postValue(data.getWebUrl())
            }
            else -> {
            }
          }
        }
    }
  }

  /**
   * subscribed is set before updateSubscription because buildSubscribeParams reads it. When logged
   * out, the value is left unchanged and only loginRequired fires.
   */
  fun setSubscribed(subscribe: Boolean) {
    if (ProfileAuth.getProfile().isLoggedIn()) {
      subscribed.setValue(subscribe)
      updateSubscription()
    }
    else {
      loginRequired.clear()
    }
  }
}
