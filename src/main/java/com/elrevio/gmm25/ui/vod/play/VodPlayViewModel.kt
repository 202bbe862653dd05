/*
 * Drives a video-on-demand playback screen: initFromBundle reads the item and its type from a
 * Bundle and requests its channel content, and the active playlist entry found there becomes the
 * current item, published with the channel on episodes. Selection, like and subscribe actions
 * first change the shared currentItem and subscription state and then build request parameters
 * from it, so each request carries the new value. All four request chains run on the io scheduler,
 * handle results on the main thread and are added to disposables, which onCleared clears. Failures
 * surface through messageLiveData, and a 401 on like or subscribe goes to unauthorized.
 */
package com.elrevio.gmm25.ui.vod.play

import android.os.Bundle
import android.util.Log

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.optional.OptionalModel
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.status.StatusDao
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.SingleLiveEvent
import com.elrevio.gmm25.vod.channel.VodChannelsPlay
import com.elrevio.gmm25.vod.channel.VodChannelsPlayFirst
import com.elrevio.gmm25.vod.channel.VodChannelsPlayStatus
import com.elrevio.gmm25.vod.channel.VodChannelsTemp
import com.elrevio.gmm25.vod.item.VodInfoItem
import com.elrevio.gmm25.vod.like.VodLikeStatusDao
import com.elrevio.gmm25.vod.subscribe.SubscribeCountStatusDao
import com.elrevio.gmm25.vod2.VodPlay
import com.elrevio.gmm25.vod2.VodPlayActive

import retrofit2.Response

// the response's "data" field
private val VodChannelsPlayStatus.data get() = playData

class VodPlayViewModel : BaseViewModel() {

    private val TAG = "VodPlayViewModel"

    private val loading = SingleLiveEvent<Unit>()

    /**
     * Paramater vod
     */
    private var params: VodInfoItem? = null

    /**
     * Carries the loaded channel together with its default active item, which is null when no
     * playlist entry has statusActive set to true.
     */
    val episodes = SingleLiveEvent<VodChannelsPlayFirst>()

    val embedPlayer = SingleLiveEvent<VodPlayActive>()
    val itemChanged = SingleLiveEvent<VodPlayActive>()
    /**
     * Set by onChannelLoaded and selectItem. While it is null, toggleLike does nothing and the
     * view parameters come out as an empty map.
     */
    private var currentItem: VodPlayActive? = null
    val playCommand = SingleLiveEvent<VodPlayActive>()

    val episodeChanged = SingleLiveEvent<VodPlay>()

    /**
     * Built in onChannelLoaded with empty strings and false standing in for null channel fields.
     * toggleSubscribe and handleSubscribeResponse change this same object in place.
     */
    private var subscription: VodChannelsTemp? = null
    val subscriptionChanged = SingleLiveEvent<VodChannelsTemp>()

    val webPlayer = SingleLiveEvent<VodPlayActive>()

    val unauthorized = SingleLiveEvent<Unit>()

    val closeEvent = SingleLiveEvent<Unit>()

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * doOnSubscribe calls showLoading before the request starts. On a stream error,
     * dismissLiveData is cleared before handleError runs.
     */
    private fun loadVod() {
        disposables.add(repository
                .getVodContent(buildVodParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showLoading() }
                .subscribe({ response -> handleVodResponse(response) }, { error -> dismissLiveData.clear(); handleError(error) }))
    }

    private fun showLoading() {
        loadingLiveData.clear()
    }

    private fun handleVodResponse(response: Response<VodChannelsPlayStatus>) {
        if (response.isSuccessful) {
            // A null body and a body whose data is null both take the dismiss branch.
            if (response.body()?.data != null) {
                onChannelLoaded(response.body()?.data!!)
            } else {
                dismissLiveData.clear()
            }
        } else {
            Log.e(TAG, response.message())
            messageLiveData.setValue(ErrorMessages.getErrorMessage(response.code(), response.errorBody()))
            dismissLiveData.clear()
        }

        // Reached on every branch, so loading is cleared whether the response succeeded or not.
        loading.clear()
    }

    private fun handleError(throwable: Throwable) {
        Log.e(TAG, throwable.message ?: "")
        loading.clear()
        messageLiveData.setValue(throwable.message)
    }

    /**
     * Returns an empty map when no item came from the bundle. Otherwise null ids are sent as empty
     * strings.
     */
    private fun buildVodParams(): HashMap<String, String> {
        val params = HashMap<String, String>()

        val vod = this.params
        if (vod != null) {
            params["a"] = "getVodContent"
            params["UUID"] = ProfileAuth.profile.androidId
            params["token"] = ProfileAuth.profile.token
            params["vodID"] = vod.vodID ?: ""
            params["epID"] = vod.epID ?: ""
            // ITEM_1 requests "highlight". Any other item type, including null, requests
            // "episode".
            params["type"] = if (vod.itemType == ItemType.ITEM_1) "highlight" else "episode"
        }

        return params
    }

    private fun onChannelLoaded(channel: VodChannelsPlay) {
        val id = channel.channelId ?: ""
        val title = channel.channelTitle ?: ""
        val cover = channel.channelImgCover ?: ""
        val count = channel.channelSubscribeCount ?: ""
        val status = channel.channelSubscribeStatus ?: false
        // Replaced on every channel load, which drops any earlier local subscribe toggle.
        subscription = VodChannelsTemp(id, title, cover, count, status)
        disposables.add(Single
                .fromCallable {
                    // Wrapped in OptionalModel because an RxJava 2 Single cannot emit null, while
                    // findDefaultItem may return null.
                    OptionalModel(findDefaultItem(channel))
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ optional ->
                    currentItem = optional.value
                    episodes.postValue(VodChannelsPlayFirst(channel, optional.value))
                }, { t ->
                    Log.e(TAG, t.message, t)
                    messageLiveData.setValue(ErrorMessages.getResourceString(R.string.all_error_process_failed))
                })
        )
    }

    /**
     * Returns the first entry whose statusActive is true, paired with its zero-based index. For
     * example, statuses [false, null, true, true] give index 2. A null channel, a null playlist or
     * no active entry gives null.
     */
    private fun findDefaultItem(channel: VodChannelsPlay?): VodPlayActive? {
        var index = 0
        channel?.vodPlaylist?.forEach { item ->
            if(item.statusActive == true) {
                // forEach is inline, so this return leaves findDefaultItem itself rather than only
                // the lambda.
                return VodPlayActive(index, item)
            }

            index++
        }

        return null
    }

    /*
    * Section async send view
    * */
    private fun sendViewRequest() {
        disposables.add(repository
                .addVodView(buildViewParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> handleViewResponse(response) }, { error -> handleError(error) })
        )
    }

    private fun handleViewResponse(response: Response<StatusDao>) {
        if (!response.isSuccessful) {
            Log.e(TAG, response.message())
            messageLiveData.setValue(ErrorMessages.getErrorMessage(response.code(), response.errorBody()))
        }
    }

    /**
     * Yields an empty map when there is no current item or it has no data.
     */
    private fun buildViewParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        val vod = currentItem?.data
        if (vod != null) {
            params["a"] = "viewVod"
            params["UUID"] = ProfileAuth.profile.androidId
            params["token"] = ProfileAuth.profile.token
            params["vodID"] = vod.vodId ?: ""
            params["epID"] = vod.epId ?: ""
        }

        return params
    }

    /*
    * Section async send like/unlike
    * */
    private fun sendLikeRequest() {
        disposables.add(repository
                .setVodLike(buildLikeParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> handleLikeResponse(response) }, { error -> handleError(error) })
        )
    }

    private fun handleLikeResponse(response: Response<VodLikeStatusDao>) {
        if (response.isSuccessful) {
            if (response.body() != null) {
                val dao = response.body()
                if(dao != null) {
                    val vod = currentItem?.data
                    if(vod != null) {
                        // Only likeCount is taken from the response. likeStatus keeps the value
                        // toggleLike already set.
                        vod.likeCount = dao.likeCount
                        episodeChanged.postValue(vod)
                    }
                }
            } else {
                messageLiveData.setValue(ErrorMessages.getResourceString(R.string.all_error_empty))
            }
        } else {
            Log.e(TAG, response.message())
            when (response.code()) {
                // A 401 triggers unauthorized instead of showing an error message.
                401 -> unauthorized.clear()
                else -> messageLiveData.setValue(ErrorMessages.getErrorMessage(response.code(), response.errorBody()))
            }
        }
    }

    private fun buildLikeParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        val vod = currentItem?.data
        if (vod != null) {
            // Reads the status that toggleLike has already flipped. For example, false becomes
            // true and sends "likeVod".
            params["a"] = if (vod.likeStatus == true) "likeVod" else "unlikeVod"
            params["UUID"] = ProfileAuth.profile.androidId
            params["token"] = ProfileAuth.profile.token
            params["vodID"] = vod.vodId ?: ""
            params["epID"] = vod.epId ?: ""
        }

        return params
    }

    /*
    * Section async send subscribe and unsubscribe
    * */
    private fun sendSubscribeRequest() {
        disposables.add(repository
                .setChannelSubscribe(buildSubscribeParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> handleSubscribeResponse(response) }, { error -> handleError(error) })
        )
    }

    private fun handleSubscribeResponse(response: Response<SubscribeCountStatusDao>) {
        if (response.isSuccessful) {
            if (response.body() != null) {
                val dao = response.body()
                if(dao != null) {
                    // A null count or key from the response is stored as an empty string.
                    // channelSubscribeStatus keeps its toggled value.
                    subscription?.channelSubscribeCount = dao.channelSubscribeCount ?: ""
                    subscription?.channelSubscribeKey = dao.channelSubscribeKey ?: ""
                    subscriptionChanged.postValue(subscription)
                }
            } else {
                messageLiveData.setValue(ErrorMessages.getResourceString(R.string.all_error_empty))
            }
        } else {
            Log.e(TAG, response.message())
            when (response.code()) {
                401 -> unauthorized.clear()
                else -> messageLiveData.setValue(ErrorMessages.getErrorMessage(response.code(), response.errorBody()))
            }
        }
    }

    private fun buildSubscribeParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        val sub = subscription
        if (sub != null) {
            // Uses the status that toggleSubscribe flipped before the call. For example, a
            // subscribed channel becomes false and sends "unsubscribe".
            params["a"] = if (sub.channelSubscribeStatus) "subscribe" else "unsubscribe"
            params["UUID"] = ProfileAuth.profile.androidId
            params["token"] = ProfileAuth.profile.token
            params["channelID"] = sub.channelId ?: ""
        }

        return params
    }

    /**
     * A null bundle, or one without a "data" parcelable, loads nothing. When "data" is present,
     * "type" must hold an ItemType, because casting a missing value to the non-null ItemType
     * throws.
     */
    fun initFromBundle(value: Bundle?) {
        if (value != null) {
            params = value.getParcelable("data")
            val item = params
            if(item != null) {
                item.itemType = value.get("type") as ItemType
                loadVod()
            }
        }
    }

    /**
     * Like the current item
     */
    fun toggleLike() {
        //set next like status before api call
        val vod = currentItem?.data
        if(vod != null) {
            // A null status counts as not liked, so the first toggle sets it to true.
            vod.likeStatus = if(vod.likeStatus != null) !vod.likeStatus!! else true
            sendLikeRequest()
        }
    }

    /**
     * Selectefd item
     */
    fun selectItem(item: VodPlayActive) {
        //set item from selection
        if(currentItem != null) {
            val current = currentItem
            if(current != null) {
                // When the same position is selected again, nothing is deactivated and itemChanged
                // fires only once below.
                if(current.position != item.position) {
                    current.data?.statusActive = false

                    itemChanged.setValue(current)
                }

                // The existing object is updated in place, so observers holding it see the new
                // data and position.
                current.data = item.data
                current.position = item.position
                current.data?.statusActive = true

                itemChanged.setValue(current)
                sendViewRequest()
                // Types other than youtube, dailymotion and web raise neither player event.
                // embedPlayer is posted, while webPlayer is set immediately.
                when(current.data?.type) {
                    "youtube", "dailymotion" -> embedPlayer.postValue(current)
                    "web" -> webPlayer.setValue(current)
                }
            }
        } else {
            // The first selection copies the position and data into a new VodPlayActive instead of
            // keeping the caller's object.
            val current = VodPlayActive(item.position, item.data)
            current.data?.statusActive = true

            currentItem = current
            itemChanged.setValue(current)
            sendViewRequest()
            when(current.data?.type) {
                "youtube", "dailymotion" -> embedPlayer.postValue(current)
                "web" -> webPlayer.setValue(current)
            }
        }
    }

    /**
     * Sbuscribe current channel
     */
    fun toggleSubscribe() {
        //set next subscribe status before api call
        val active = subscription
        if (active != null) {
            // Flipped before the request so that buildSubscribeParams sends the new state.
            active.channelSubscribeStatus = !active.channelSubscribeStatus
            sendSubscribeRequest()
        }
    }

    /**
     * For a player type, closeEvent fires before selection when the type differs from the current
     * one. This includes having no current item, since a null type never equals "web". For
     * example, current "web" and new "youtube" closes first, then selects.
     */
    fun validateItem(data: VodPlayActive) {
        // switching to another player type closes the current one
        when(data.data?.type){
            "youtube", "dailymotion", "web" -> if(currentItem?.data?.type != data.data?.type) closeEvent.setValue(Unit)
        }
        selectItem(data)
    }
}
