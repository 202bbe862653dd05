/*
 * Runs social sign-in through Google, Facebook or Huawei ID for the login screen. Each provider's
 * account becomes a ProfileProviderDao, which is flattened into a form map and sent with
 * repository.signIn. Google and Huawei results arrive through onActivityResult, while Facebook
 * results arrive through the callback set up in registerFacebookCallback, so the matching init or
 * register method must run first. Outcomes go out as LiveData events: a saved profile and chat
 * rooms, a profile-completion event, or a message, with loading switched off on each path that
 * ends a sign-in attempt. The action of the launching intent, stored by setIntentAction, decides
 * which event navigateAfterLogin fires.
 */
package com.elrevio.gmm25.ui.profile.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.custom.extensions.orUnknownError
import com.elrevio.gmm25.profile.FacebookDao
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.profile.ProfileInfoDao
import com.elrevio.gmm25.profile.ProfileProviderDao
import com.elrevio.gmm25.profile.ProfileResponseProviderDao
import com.elrevio.gmm25.profile.ProfileStatusDao
import com.elrevio.gmm25.util.AppPreferences
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.FcmToken
import com.elrevio.gmm25.util.SingleLiveEvent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException as GoogleApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper
import com.huawei.hms.support.hwid.result.AuthHuaweiId
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class LoginViewModel : BaseViewModel() {

    private val TAG = LoginViewModel::class.java.simpleName

    /**
     * Null until initGoogleSignIn runs; code outside this class can read it through googleClient
     * but cannot replace it.
     */
    var googleSignInClient: GoogleSignInClient? = null
        private set

    /**
     * Each call to registerFacebookCallback creates a new manager and replaces this reference.
     */
    var callbackManager: CallbackManager? = null
        private set

    /**
     * Null until initHuaweiService runs.
     */
    var huaweiIdAuthService: HuaweiIdAuthService? = null
        private set

    /**
     * Fires when the server does not accept the form; it bundles the returned profile, province
     * data and the provider dao that was submitted.
     */
    val profileResponseLiveData = SingleLiveEvent<ProfileResponseProviderDao>()
    val loginSuccessLiveData = SingleLiveEvent<Unit>()
    val chatRoomsLiveData = SingleLiveEvent<String?>()
    val loginDismissLiveData = SingleLiveEvent<Unit>()

    /**
     * Holds "" when no intent or action was given, so navigateAfterLogin then takes its default
     * branch.
     */
    private var intentAction = ""

    /**
     * Clears the disposables that postSignIn adds to, so a pending sign-in request is not left
     * attached to a cleared view model.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * Success does not end loading here, because the Graph profile request and then the server
     * sign-in still have to run. Cancel and error end loading at once and show a message.
     */
    fun registerFacebookCallback() {
        val manager = CallbackManager.Factory.create()
        callbackManager = manager
        LoginManager.getInstance().registerCallback(manager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                Log.d(TAG, "facebook:onSuccess: $result")
                requestFacebookProfile(result)
            }

            override fun onCancel() {
                Log.d(TAG, "facebook:onCancel")
                setLoading(false)
                messageLiveData.value = string(R.string.login_facebook_cancel)
            }

            override fun onError(error: FacebookException) {
                Log.e(TAG, "facebook:onError ${error.message}".orUnknownError())
                setLoading(false)
                // On an authorization error with a current access token, the session is logged out
                // through LoginManager before the failure message is shown.
                if (error is FacebookAuthorizationException) {
                    val accessToken = AccessToken.getCurrentAccessToken()
                    if (accessToken != null) {
                        LoginManager.getInstance().logOut()
                    }
                }
                messageLiveData.value = ErrorMessages.instance.getResourceString(R.string.login_facebook_failed)
            }
        })
    }

    /**
     * requestEmail adds the email to the default scopes, so account.email in handleGoogleSignIn
     * can be filled; without it, "" would be sent.
     */
    fun initGoogleSignIn(activity: Activity) {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        googleSignInClient = GoogleSignIn.getClient(activity, gso)
    }

    /**
     * Google results are handled only with RESULT_OK, while Huawei results are parsed for any
     * result code, so a cancelled Huawei sign-in reaches the failure branch of handleHuaweiSignIn.
     * Example: requestCode 101 with RESULT_CANCELED falls to the else and only turns loading off,
     * with no message.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // Google sign-in result
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignIn(task)
        } else if (requestCode == 103) {
            // Huawei ID sign-in result
            val authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data)
            handleHuaweiSignIn(authHuaweiIdTask)
        } else {
            setLoading(false)
        }
    }

    private fun handleGoogleSignIn(completeTask: Task<GoogleSignInAccount>) {
        try {
            // With the exception class given, a failed task rethrows its ApiException, which the
            // catch below turns into a failure message.
            val account = completeTask.getResult(GoogleApiException::class.java)
            if (account != null) {
                // Missing name, email, id or photo become "", and the slots used by the other
                // providers stay empty.
                val loginDao = ProfileProviderDao(
                        "signinStep1",
                        account.givenName ?: "",
                        account.familyName ?: "",
                        account.email ?: "",
                        "gmail",
                        "",
                        account.id ?: "",
                        account.photoUrl?.toString() ?: "",
                        "",
                        "",
                        ""
                )

                submitSignIn(loginDao)
            } else {
                setLoading(false)
                messageLiveData.value = ErrorMessages.instance.getResourceString(R.string.login_google_not_fond_account)
            }
        } catch (e: GoogleApiException) {
            Log.e(TAG, "Google ${e.statusCode}".orUnknownError())
            setLoading(false)
            messageLiveData.value = ErrorMessages.instance.getResourceString(R.string.login_google_failed)
        }
    }

    /**
     * The no-account branch uses postValue, so it updates the LiveData whichever thread the Graph
     * callback runs on.
     */
    private fun requestFacebookProfile(loginResult: LoginResult) {
        val request = GraphRequest.newMeRequest(loginResult.accessToken) { jsonObject, graphResponse ->
            val rawResponse = graphResponse.rawResponse
            Log.d(TAG, rawResponse)
            // Parses the raw response text rather than jsonObject; a null raw response makes Gson
            // return null and leads to the not-found message.
            val facebookDao = Gson().fromJson(graphResponse.rawResponse, FacebookDao::class.java)
            if (facebookDao != null) {
                val loginDao = ProfileProviderDao(
                        "signinStep1",
                        facebookDao.firstName ?: "",
                        facebookDao.lastName ?: "",
                        facebookDao.email ?: "",
                        "facebook",
                        facebookDao.id ?: "",
                        "",
                        "",
                        "",
                        "",
                        ""
                )

                submitSignIn(loginDao)
            } else {
                loadingLiveData.postValue(false)
                messageLiveData.postValue(ErrorMessages.instance.getResourceString(R.string.login_facebook_not_fond_account))
            }
        }
        val params = Bundle()
        // Asks only for the four fields that FacebookDao is read for below.
        params.putString("fields", "id,first_name,last_name,email")
        request.parameters = params
        request.executeAsync()
    }

    /**
     * Unlike the other providers, the Huawei dao takes unionId and the avatar URI as they are,
     * with no "" fallback, and adds the hmsToken stored in ProfileAuth.profile.
     */
    private fun handleHuaweiSignIn(completeTask: com.huawei.hmf.tasks.Task<AuthHuaweiId>) {
        if (completeTask.isSuccessful) {
            Log.d(TAG, "Huawei success")
            val huaweiAccount = completeTask.result

            val loginDao = ProfileProviderDao(
                    "signinStep1",
                    huaweiAccount.givenName ?: "",
                    huaweiAccount.familyName ?: "",
                    huaweiAccount.email ?: "",
                    "huawei",
                    "",
                    "",
                    "",
                    huaweiAccount.unionId,
                    huaweiAccount.avatarUriString,
                    ProfileAuth.profile.hmsToken
            )

            submitSignIn(loginDao)
        } else {
            Log.e(TAG, "Huawei failed ${(completeTask.exception as? ApiException)?.statusCode}".orUnknownError())
            setLoading(false)
            // Only the status code equal to HUAWEI_CA_SIGN_IN_CANCEL gets the localized cancel
            // text. Any other code shows raw text with the code, and an exception that is not an
            // ApiException shows "null" in its place.
            if ((completeTask.exception as? ApiException)?.statusCode == HUAWEI_CA_SIGN_IN_CANCEL) {
                messageLiveData.postValue(string(R.string.login_huawei_cancel))
            } else {
                messageLiveData.value = "huawei sign in get code failed : ${(completeTask.exception as? ApiException)?.statusCode}"
            }
        }
    }

    /**
     * The action is always "signinStep1", and UUID and tokenFcm come from shared singletons rather
     * than the provider. Null values stay in the map until postSignIn.
     */
    private fun submitSignIn(loginDao: ProfileProviderDao) {
        val map = HashMap<String, String?>()
        map["a"] = "signinStep1"
        map["UUID"] = ProfileAuth.profile.androidId
        map["firstName"] = loginDao.firstName
        map["lastName"] = loginDao.lastName
        map["email"] = loginDao.email
        map["signInType"] = loginDao.signInType
        map["facebookID"] = loginDao.facebookID
        map["gmailID"] = loginDao.gmailID
        map["gmaiProfileImg"] = loginDao.gmaiProfileImg
        map["tokenFcm"] = FcmToken.instance.token
        map["huaweiID"] = loginDao.huaweiID
        map["huaweiProfileImg"] = loginDao.huaweiProfileImg
        map["huaweiToken"] = loginDao.huaweiToken

        postSignIn(map, loginDao)
    }

    private fun postSignIn(
            map: Map<String, String?>,
            loginDao: ProfileProviderDao
    ) {
        // orEmpty turns each null into "", so a missing FCM token is sent as tokenFcm="". The
        // request runs on the io scheduler, and both callbacks run on the main thread.
        disposables.add(
                repository.signIn(map.mapValues { it.value.orEmpty() })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                Consumer { response ->
                                    handleSignInResponse(response, loginDao)
                                },
                                Consumer { error ->
                                    handleSignInError(error)
                                }
                        )
        )
    }

    /**
     * Assigns the value directly, and every caller runs on the main thread; the Graph callback
     * above uses postValue instead.
     */
    private fun setLoading(isLoading: Boolean) {
        loadingLiveData.value = isLoading
    }

    private fun handleSignInResponse(
            response: Response<ProfileStatusDao>,
            loginDao: ProfileProviderDao
    ) {
        // An HTTP error gets a message built from the status code and error body, and a success
        // with no body gets the generic empty-result message. A body with formValidate true sends
        // chat rooms and saves the profile. Both false and null take the profile-completion branch
        // with the provider dao attached.
        if (response.isSuccessful) {
            if (response.body() != null) {
                setLoading(false)
                val statusDao = response.body()
                if (statusDao != null) {
                    if (statusDao.formValidate == true) {
                        // Sent even when profile is null, in which case observers receive null.
                        chatRoomsLiveData.postValue(statusDao.profile?.chatRooms)
                        saveProfile(statusDao.profile)
                        loginSuccessLiveData.clear()
                    } else {
                        profileResponseLiveData.postValue(ProfileResponseProviderDao(
                                profile = statusDao.profile,
                                provinceData = statusDao.provinceData,
                                provider = loginDao
                        ))
                    }
                }
            } else {
                setLoading(false)
                messageLiveData.postValue(
                        ErrorMessages.instance.getResourceString(R.string.all_error_empty)
                )
            }
        } else {
            Log.e(TAG, response.message().orUnknownError())
            setLoading(false)
            messageLiveData.postValue(
                    ErrorMessages.instance.getErrorMessage(response.code(), response.errorBody())
            )
        }
    }

    /**
     * Posts the throwable's message as it is, which may be null.
     */
    private fun handleSignInError(error: Throwable) {
        Log.e(TAG, error.message.orUnknownError())
        setLoading(false)
        messageLiveData.postValue(error.message)
    }

    /**
     * Stores the token in AppPreferences only when the task succeeds and the token is non-null; a
     * failure is only logged.
     */
    fun fetchFcmToken() {
        val instanceId = FirebaseInstanceId.getInstance()
        instanceId.instanceId.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.d(TAG, "FirebaseInstanceId ${task.exception}")
            } else {
                Log.d(TAG, "token ${task.result?.token}")
                task.result?.token?.let { AppPreferences.instance.setFcmToken(it) }
            }
        }
    }

    /**
     * A null profile is skipped, so any profile already stored stays as it was.
     */
    private fun saveProfile(profile: ProfileInfoDao?) {
        if (profile != null) {
            AppPreferences.instance.setProfile(Gson().toJson(profile))
        }
    }

    fun setIntentAction(intent: Intent?) {
        intentAction = intent?.action.orEmpty()
    }

    /**
     * Only the action "notification_app" fires loginDismissLiveData; any other action, including
     * "", fires loginSuccessLiveData.
     */
    fun navigateAfterLogin() {
        if (intentAction == "notification_app") {
            loginDismissLiveData.clear()
        } else {
            loginSuccessLiveData.clear()
        }
    }

    /**
     * Asks for ID token, access token, profile and authorization code on top of the default
     * parameters.
     */
    fun initHuaweiService(activity: Activity) {
        huaweiIdAuthService = HuaweiIdAuthManager.getService(activity, HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setIdToken()
                .setAccessToken()
                .setProfile()
                .setAuthorizationCode()
                .createParams())
    }

    companion object {
        /**
         * The status code that handleHuaweiSignIn compares against to choose the cancel message.
         */
        private const val HUAWEI_CA_SIGN_IN_CANCEL = 7004
    }

    private fun string(stringId: Int) = getString(stringId)

    // The names LoginActivity uses
    val loading get() = loadingLiveData
    val homeEvent get() = loginSuccessLiveData
    val mainEvent get() = loginDismissLiveData
    val profileEvent get() = profileResponseLiveData
    val topicEvent get() = chatRoomsLiveData
    val googleClient get() = googleSignInClient
    val huaweiService get() = huaweiIdAuthService

    /**
     * These methods only forward to the methods above under the names the activity calls.
     */
    fun setupGoogleClient(activity: Activity) = initGoogleSignIn(activity)

    fun handleIntent(intent: Intent?) = setIntentAction(intent)

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = onActivityResult(requestCode, resultCode, data)

    /**
     * Skipping leaves the screen without any sign-in request, by the same branch choice as
     * navigateAfterLogin.
     */
    fun skip() = navigateAfterLogin()
}
