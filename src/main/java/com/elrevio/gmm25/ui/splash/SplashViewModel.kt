/*
 * Drives the splash screen: it fetches one home ad from the backend, reports a click on that ad,
 * stores FCM and HMS push tokens in AppPreferences, and signs the user out of push topics and of a
 * Google or Huawei account. Network calls go through the shared repository on the io scheduler and
 * are delivered on the main thread. Their results feed splashAd, failureEvent and the inherited
 * loading and message LiveData. requestSplashAd should succeed before reportAdsClick, because the
 * click carries the id of the ad held in splashAd. Request subscriptions are kept in disposables
 * and cleared in onCleared.
 */
package com.elrevio.gmm25.ui.splash

import android.app.Activity
import android.util.Log
import com.elrevio.gmm25.R
import com.elrevio.gmm25.adhome.AdHomeDao
import com.elrevio.gmm25.adhome.AdHomeStatusDao
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.custom.extensions.orUnknownError
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.status.StatusDao
import com.elrevio.gmm25.util.AppPreferences
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.PushTopics
import com.elrevio.gmm25.util.SingleLiveEvent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.iid.FirebaseInstanceId
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import java.util.HashMap

class SplashViewModel : BaseViewModel() {
    /**
     * Holds the ad from the last successful request, and buildClickParams later reads its id, so
     * it serves as stored state as well as an event.
     */
    val splashAd = SingleLiveEvent<AdHomeDao>()
    /**
     * Used when the server replies with a body whose status is not 200, instead of publishing an
     * ad.
     */
    val failureEvent = SingleLiveEvent<Unit>()
    /**
     * Assigned only in signOutGoogle, and each sign-out builds a new client that overwrites the
     * previous one; huaweiAuthService below works the same way for Huawei.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    private var huaweiAuthService: HuaweiIdAuthService? = null

    override fun onCleared() {
        super.onCleared()
        // Clears pending ad and click subscriptions so their callbacks stop updating this model
        // once it is cleared.
        disposables.clear()
    }

    fun requestSplashAd() {
        // Loading is switched off in both the response handler and the error handler, so each
        // request ends with one setLoading(false).
        setLoading(true)
        val params: HashMap<String, String> = buildSplashAdParams()
        disposables.add(
            repository.login(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleSplashAdResponse(it)
                }, {
                    handleError(it)
                })
        )
    }

    /**
     * There are four outcomes. HTTP success with a body status of 200 publishes the ad. Success
     * with any other status goes to failureEvent. Success with no body shows the empty-response
     * string. An HTTP error shows a message built from the code and the error body. For example, a
     * 200 reply with a body status of 404 only reaches failureEvent.
     */
    private fun handleSplashAdResponse(response: Response<AdHomeStatusDao>) {
        setLoading(false)
        if (response.isSuccessful) {
            val responseBody = response.body()
            if (responseBody != null) {
                if (responseBody.status != 200) {
                    failureEvent.clear()
                } else {
                    splashAd.value = responseBody.data
                }
            } else {
                messageLiveData.value = ErrorMessages.instance
                    .getResourceString(R.string.all_error_empty)
            }
        } else {
            Log.e(SplashViewModel::class.java.simpleName, response.message().orUnknownError())
            messageLiveData.value = ErrorMessages.instance
                .getErrorMessage(response.code(), response.errorBody())
        }
    }

    /**
     * Handles transport failures for both the ad request and the click report; the message shown
     * is null when the throwable has none.
     */
    private fun handleError(throwable: Throwable) {
        Log.e(SplashViewModel::class.java.simpleName, throwable.message.orUnknownError())
        setLoading(false)
        messageLiveData.value = throwable.message
    }

    private fun setLoading(isLoading: Boolean) {
        loadingLiveData.value = isLoading
    }

    /**
     * Uses the same UUID and token pair as the click report; only the action key differs.
     */
    private fun buildSplashAdParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["a"] = "adsHome"
        params["UUID"] = ProfileAuth.instance.androidId
        params["token"] = ProfileAuth.instance.token
        return params
    }

    /**
     * Runs asynchronously and saves the token from the completion listener; nothing is stored when
     * the task fails or returns no token.
     */
    fun registerFcmToken() {
        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        firebaseInstanceId.instanceId.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.e(
                    SplashViewModel::class.java.simpleName,
                    "getInstanceId failed ${task.exception}".orUnknownError()
                )
            } else {
                val token = task.result?.token
                Log.d(SplashViewModel::class.java.simpleName, "fcm : $token")
                token?.let { AppPreferences.instance.setFcmToken(it) }
            }
        }
    }

    fun reportAdsClick() {
        val params = buildClickParams()
        disposables.add(
            repository.adHomeClick(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleClickResponse(it)
                }, {
                    handleError(it)
                })
        )
    }

    /**
     * Ignores the body of a successful reply; only an HTTP error reaches the user, and it is
     * logged under the companion tag.
     */
    private fun handleClickResponse(response: Response<StatusDao>) {
        if (response.isSuccessful) {
            // nothing to do on success
        } else {
            Log.e(tag, response.message())
            messageLiveData.value = ErrorMessages.instance
                .getErrorMessage(response.code(), response.errorBody())
        }
    }

    private fun buildClickParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["a"] = "adsHomeClick"
        params["UUID"] = ProfileAuth.instance.androidId
        params["token"] = ProfileAuth.instance.token
        // Sends an empty id when no ad has been loaded into splashAd.
        params["id"] = splashAd.value?.id ?: ""
        return params
    }

    /**
     * Unsubscribes the profile's push topics, clears the stored user data and signs out
     * of whichever account provider (Google or Huawei) is available.
     *
     * @param host activity used for the provider checks and sign-out
     */
    fun signOut(host: Activity) {

        // Chat-room topics are read from the profile before the stored user data is cleared; a
        // missing profile or room list skips unsubscribing.
        ProfileAuth.instance.profile?.chatRooms?.let {
            PushTopics.lazyInstance.unsubscribe(host, it)
        }
        AppPreferences.instance.clearUserData()
        // GMS is checked first, so a device with both services signs out of Google only, and a
        // device with neither skips provider sign-out.
        when {
            PushTopics.lazyInstance.isGmsAvailable(host) -> {
                signOutGoogle(host)
            }
            PushTopics.lazyInstance.isHuaweiAvailable(host) -> {
                signOutHuawei(host)
            }
        }
    }

    private fun signOutGoogle(host: Activity) {
        // Builds a client from default sign-in options plus an email request, so that signOut can
        // be called on it.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(host, gso)
        googleSignInClient?.signOut()
    }

    private fun signOutHuawei(host: Activity) {
        // Requests ID token, access token, profile and authorization code parameters before
        // getting the service whose signOut is called.
        val authParams = HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
            .setIdToken()
            .setAccessToken()
            .setProfile()
            .setAuthorizationCode()
            .createParams()
        huaweiAuthService = HuaweiIdAuthManager.getService(host, authParams)
        huaweiAuthService?.signOut()
    }

    fun fetchHmsToken(host: Activity) {
        // getToken returns the token synchronously, so the work runs on a new thread instead of
        // the caller's; only ApiException is caught and logged.
        Thread {
            try {
                val appId =
                    AGConnectServicesConfig.fromContext(host).getString("client/app_id")
                val token =
                    HmsInstanceId.getInstance(host).getToken(appId, "HCM")
                AppPreferences.instance.setHmsToken(token)
                Log.d(SplashViewModel::class.java.simpleName, "tokenHms : $token")
            } catch (e: ApiException) {
                Log.e(
                    SplashViewModel::class.java.simpleName,
                    "get token failed ${e.message}".orUnknownError()
                )
            }
        }.start()
    }

    companion object {
        /**
         * Log tag used by the click handler; the other logs use the class's simple name.
         */
        private val tag = "SplashViewModel"
    }
}
