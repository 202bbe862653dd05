/*
 * Validates a guardian consent form and posts it to the server, reporting the outcome through the
 * LiveData inherited from BaseViewModel. submitGuardian checks the inputs and calls
 * requestGuardian only when every check passes. requestGuardian runs repository.postCookie on an
 * IO thread and hands the result to handleResponse or handleError on the main thread.
 * loadingLiveData is set true when the request subscribes and false in both handlers, and the
 * subscription is held in disposables until onCleared.
 */
package com.elrevio.gmm25.ui.policy

import android.util.Log
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.status.StatusDao
import com.elrevio.gmm25.network.params.SaveRequest
import com.elrevio.gmm25.util.AppPreferences
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.SingleLiveEvent
import retrofit2.Response
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GuardianConsentViewModel : BaseViewModel() {

    /**
     * Log tag used by handleResponse and handleError.
     */
    private val tag = "NewsViewModel"

    val refreshSignal = SingleLiveEvent<Unit>()

    /**
     * Checks run in the order name, parent, relation, then isAccept, and the first failure posts
     * its fixed message and returns. With name and relation both empty, only the name message is
     * shown.
     */
    fun submitGuardian(name: String, parent: String, relation: String, isAccept: Boolean) {
        if (name.isEmpty()) {
            messageLiveData.setValue("\u0e04\u0e38\u0e13\u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e01\u0e23\u0e2d\u0e01\u0e0a\u0e37\u0e48\u0e2d-\u0e19\u0e32\u0e21\u0e2a\u0e01\u0e38\u0e25\u0e1c\u0e39\u0e49\u0e43\u0e0a\u0e49")
            return
        }

        if (parent.isEmpty()) {
            messageLiveData.setValue("\u0e04\u0e38\u0e13\u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e01\u0e23\u0e2d\u0e01\u0e0a\u0e37\u0e48\u0e2d-\u0e19\u0e32\u0e21\u0e2a\u0e01\u0e38\u0e25\u0e1c\u0e39\u0e49\u0e2d\u0e19\u0e38\u0e0d\u0e32\u0e15\u0e22\u0e34\u0e19\u0e22\u0e2d\u0e21")
            return
        }

        if (relation.isEmpty()) {
            messageLiveData.setValue("\u0e04\u0e38\u0e13\u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e23\u0e30\u0e1a\u0e38\u0e04\u0e27\u0e32\u0e21\u0e2a\u0e31\u0e21\u0e1e\u0e31\u0e19\u0e18\u0e4c\u0e02\u0e2d\u0e07\u0e1c\u0e39\u0e49\u0e2d\u0e19\u0e38\u0e0d\u0e32\u0e15\u0e22\u0e34\u0e19\u0e22\u0e2d\u0e21")
            return
        }

        if (!isAccept) {
            messageLiveData.setValue("\u0e04\u0e38\u0e13\u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e01\u0e14\u0e22\u0e34\u0e19\u0e22\u0e2d\u0e21\u0e40\u0e07\u0e37\u0e48\u0e2d\u0e19\u0e44\u0e02\u0e01\u0e32\u0e23\u0e43\u0e0a\u0e49\u0e1a\u0e23\u0e34\u0e01\u0e32\u0e23")
            return
        }

        requestGuardian(SaveRequest(name, parent, relation))
    }

    /**
     * Clears the subscriptions that requestGuardian added, tying the request's lifetime to the
     * view model.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    private fun requestGuardian(saveRequest: SaveRequest) {
        // observeOn(mainThread) lets both handlers call setValue, which LiveData permits only on
        // the main thread.
        disposables.add(
                repository.postCookie(saveRequest)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(Consumer<Disposable> {
                            loadingLiveData.setValue(true)
                        })
                        .subscribe(Consumer<Response<StatusDao>> { response ->
                            handleResponse(response)
                        }, Consumer<Throwable> { error ->
                            handleError(error)
                        })
        )
    }

    private fun handleResponse(response: Response<StatusDao>) {
        loadingLiveData.setValue(false)
        // An HTTP success alone is not enough, because the body's status must also equal 200. A
        // 2xx reply whose body has status 400 posts body.alert. A null body compares null with
        // 200, so it also takes the else branch and posts a null message.
        if (response.isSuccessful()) {
            val body = response.body()
            if (body?.status == 200) {
                // Stores acceptance in preferences before the refresh signal is cleared.
                AppPreferences.isPolicyAccepted = true
                refreshSignal.clear()
            } else {
                messageLiveData.setValue(body?.alert)
            }
        } else {
            Log.e(tag, response.message())
            // For non-2xx replies, the text comes from the status code and error body rather than
            // from StatusDao.
            val errorMessage = ErrorMessages.getErrorMessage(response.code(), response.errorBody())
            messageLiveData.setValue(errorMessage)
        }
    }

    private fun handleError(e: Throwable) {
        // Failures thrown before any response end the loading state and show the throwable's
        // message.
        Log.e(tag, e.message)
        loadingLiveData.setValue(false)
        messageLiveData.setValue(e.message)
    }
}
