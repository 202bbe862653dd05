/*
 * Loads and reports ad popups for BaseActivity through RxJava calls on the inherited repository.
 * loadAdPopup and sendAdPopupClick each build a parameter map from ProfileAuth and AdPopupManager,
 * run the request on the io scheduler and handle the result on the main thread. Each subscription
 * is added to disposables, and onCleared clears it, so no callback runs after the view model is
 * gone. Failures become user-facing strings in messageLiveData, and a successful ad is posted to
 * adPopupData.
 */
package com.elrevio.gmm25.base

import android.util.Log
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ad.AdDao
import com.elrevio.gmm25.ad.AdStatusDao
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.status.StatusDao
import com.elrevio.gmm25.ui.ad.AdPopupManager
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.SingleLiveEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class BaseActivityViewModel : BaseViewModel() {
    private val tag = "BaseActivityViewModel"

    val adPopupData = SingleLiveEvent<AdDao>()

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun loadAdPopup() {
        disposables.add(
                repository.getAdPopup(buildAdPopupParams())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { response -> handleAdPopupResponse(response) },
                                { error -> handleError(error) }
                        )
        )
    }

    private fun handleAdPopupResponse(response: Response<AdStatusDao>) {
        if (response.isSuccessful()) {
            // The error branch runs only when the body is null; a body whose status is not 200, or
            // whose data is null, produces neither a popup nor a message.
            response.body()?.run {
                if (status == 200) {
                    data?.run {
                        // A missing nextAds value counts as false, so the manager is told that no
                        // further ads are enabled.
                        AdPopupManager.instance.setIsEnable(nextAds ?: false)
                        adPopupData.setValue(this)
                    }
                }
            } ?: messageLiveData.setValue(ErrorMessages.getResourceString(R.string.all_error_empty))
        } else {
            Log.e(tag, response.message())
            // An HTTP error status is turned into a message by ErrorMessages from the status code
            // and the error body.
            messageLiveData.setValue(ErrorMessages.getErrorMessage(response.code(), response.errorBody()))
        }
    }

    private fun handleError(e: Throwable) {
        Log.e(tag, e.message)
        // Network and parsing failures show the exception's own message, which may be null.
        messageLiveData.setValue(e.message)
    }

    /**
     * The "a" entry names the server action; the page comes from AdPopupManager, so the popup
     * matches whichever page was last recorded there.
     */
    private fun buildAdPopupParams(): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put("a", "adsPopup")
            put("UUID", ProfileAuth.instance.androidId)
            put("token", ProfileAuth.instance.token)
            put("page", AdPopupManager.instance.currentPage)
        }
    }

    fun sendAdPopupClick(data: AdDao) {
        disposables.add(
                repository.adHomeClick(buildAdPopupClickParams(data))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { response -> handleAdPopupClickResponse(response) },
                                { error -> handleError(error) }
                        )
        )
    }

    private fun handleAdPopupClickResponse(response: Response<StatusDao>) {
        // A successful click report needs no further handling; only HTTP failures reach the user.
        if (!response.isSuccessful()) {
            Log.e(tag, response.message())
            messageLiveData.setValue(ErrorMessages.getErrorMessage(response.code(), response.errorBody()))
        }
    }

    private fun buildAdPopupClickParams(ad: AdDao): HashMap<String, String> {
        return HashMap<String, String>().apply {
            put("a", "adsPopupClick")
            put("UUID", ProfileAuth.instance.androidId)
            put("token", ProfileAuth.instance.token)
            put("page", AdPopupManager.instance.currentPage)
            // An ad without an id is still reported, with an empty id value.
            put("id", ad.id ?: "")
        }
    }
}
