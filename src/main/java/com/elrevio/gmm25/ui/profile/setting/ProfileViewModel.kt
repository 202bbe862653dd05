/*
 * Exposes the signed-in profile and the push-notification preference to a settings screen through
 * single-delivery events, and runs sign-out. Sign-out takes the profile's chat rooms off push,
 * clears stored user data, then signs out of one identity provider. Google is checked first, so
 * Huawei sign-out runs only when Google Play services are unavailable. The client and service
 * fields hold only the most recent sign-out handle.
 */
package com.elrevio.gmm25.ui.profile.setting

import android.app.Activity
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.profile.ProfileInfoDao
import com.elrevio.gmm25.util.AppPreferences
import com.elrevio.gmm25.util.PushTopics
import com.elrevio.gmm25.util.SingleLiveEvent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService

class ProfileViewModel : BaseViewModel() {
    val logoutEvent = SingleLiveEvent<Unit>()
    val profileEvent = SingleLiveEvent<ProfileInfoDao>()
    val notificationEvent = SingleLiveEvent<Boolean>()

    private var huaweiService: HuaweiIdAuthService? = null
    private var googleClient: GoogleSignInClient? = null

    /**
     * Emits the cached profile when one exists. Otherwise it calls clear() on the logout event and
     * does not set a value on it.
     */
    fun loadProfile() {
        ProfileAuth.instance.profile?.also {
            profileEvent.value = it
        } ?: run {
            logoutEvent.clear()
        }
    }

    /**
     * Pushes the stored FCM flag to the view. The activity uses it to set its switch.
     */
    fun refreshNotificationSetting() {
        val prefs = AppPreferences
        notificationEvent.value = prefs.isFcmEnabled()
    }

    fun signOut(activity: Activity) {
        // The room list is read from the in-memory profile before stored user data is cleared. If
        // there is no profile or it has no rooms, no topics are unsubscribed.
        ProfileAuth.instance.profile?.chatRooms?.let {
            PushTopics.getLazyInstance().unsubscribe(activity, it)
        }

        AppPreferences.clearUserData()
        // If neither provider is available, no provider sign-out runs, but stored data has already
        // been cleared.
        when {
            PushTopics.getLazyInstance().isGmsAvailable(activity) -> {
                signOutGoogle(activity)
            }

            PushTopics.getLazyInstance().isHuaweiAvailable(activity) -> {
                signOutHuawei(activity)
            }
        }
    }

    /**
     * A new client is built on every call. The returned sign-out task is not awaited, so this
     * method returns before the provider finishes.
     */
    private fun signOutGoogle(activity: Activity) {
        googleClient = GoogleSignIn.getClient(
            activity,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        )
        googleClient?.signOut()
    }

    /**
     * The service is built with the same token, profile and authorization-code scopes as a full
     * sign-in request. The sign-out result is not observed.
     */
    private fun signOutHuawei(activity: Activity) {
        huaweiService = HuaweiIdAuthManager.getService(
            activity, HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setIdToken()
                .setAccessToken()
                .setProfile()
                .setAuthorizationCode()
                .createParams()
        )
        huaweiService?.signOut()
    }
}
