/*
 * Drives a profile-creation screen: it takes provinces, an existing profile and a provider from
 * the launching Intent, turns the photo-source choice into a capture or pick event, and submits
 * the form. On submit, the form fields are built into multipart text parts on the IO scheduler,
 * then uploaded from the main thread through the repository, with or without an image part.
 * handleUploadResponse hides the progress state and then either saves the returned profile and
 * raises the main-screen event, or puts an error or a server alert into messageLiveData. Every
 * subscription goes into the shared disposables, which init clears.
 */
package com.elrevio.gmm25.ui.profile.create

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.custom.extensions.orUnknownError
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.profile.ProfileFirstTimeDao
import com.elrevio.gmm25.profile.ProfileInfoDao
import com.elrevio.gmm25.profile.ProfileProviderDao
import com.elrevio.gmm25.profile.ProfileStatusDao
import com.elrevio.gmm25.profile.ProvinceDao
import com.elrevio.gmm25.util.AppPreferences
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.MultipartUtil
import com.elrevio.gmm25.util.SingleLiveEvent
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ProfileCreateViewModel : BaseViewModel() {
    /**
     * Holds the profile passed in through the Intent, if there was one. profileInfo exposes this
     * same object.
     */
    val profileResult = SingleLiveEvent<ProfileInfoDao>()
    val pickImageEvent = SingleLiveEvent<Unit>()
    val captureImageEvent = SingleLiveEvent<Unit>()
    val openMainEvent = SingleLiveEvent<Unit>()
    val placeholderEvent = SingleLiveEvent<Unit>()

    /**
     * This list is replaced as a whole by handleIntent. If the Intent has no "province" key, the
     * earlier list is kept.
     */
    var provinces: ArrayList<ProvinceDao> = ArrayList()
        private set
    var provider: ProfileProviderDao? = null
        private set
    /**
     * On a validated submit this carries the returned profile's chatRooms value, which may be
     * null.
     */
    val subscribeTopicEvent = SingleLiveEvent<String>()

    @SuppressLint("SimpleDateFormat")
    fun formatDate(year: Int, month: Int, day: Int): String {
        val calendar = Calendar.getInstance()
        // Calendar months start at zero, so formatDate(2020, 0, 5) gives "05/01/2020". The
        // time-of-day fields keep the current time, but the pattern never prints them.
        calendar.set(year, month, day)
        val format = SimpleDateFormat("dd/MM/yyyy")
        return format.format(calendar.time) ?: ""
    }

    fun init() {

        // Disposing here cancels any upload still running from an earlier submit, so its result
        // never reaches the screen.
        disposables.clear()
    }

    fun handleIntent(intent: Intent?) {
        intent?.extras?.let { bundle ->
            placeholderEvent.clear()
            val provinceData = bundle.getParcelableArrayList<ProvinceDao>("province")
            val profile = bundle.getParcelable<ProfileInfoDao>("profile")
            val provider = bundle.getParcelable<ProfileProviderDao>("provider")

            // Each bundle key is applied only when it is present, so a missing key leaves the
            // field as it was.
            provinceData?.let {
                provinces = it
            }
            provider?.let {
                this.provider = it
            }
            profile?.let {
                profileResult.value = it
            } ?: run {
                dismissLiveData.clear()
            }
        }
    }

    private fun showProgress(isLoading: Boolean) {
        loadingLiveData.value = isLoading
    }

    fun onOptionSelected(option: Int) {
        // Only 1 selects the camera. Every other value, including 0 and negatives, selects the
        // picker.
        if (option == 1) {
            captureImageEvent.clear()
        } else {
            pickImageEvent.clear()
        }
    }

    @SuppressLint("CheckResult")
    fun submitProfile(profile: ProfileFirstTimeDao, profileImage: File) {
        showProgress(true)

        // The map is built off the main thread. Its result arrives on the main thread, and
        // uploadProfile is called from there.
        disposables.add(Single.fromCallable { buildProfileMap(profile) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    uploadProfile(it, MultipartUtil.createFilePart(profileImage, "profileImg"))
                }, {
                    Log.e(ProfileCreateViewModel::class.java.simpleName, it.message.orUnknownError())
                    showProgress(false)
                    messageLiveData.postValue(ErrorMessages.getResourceString(R.string.all_error_process_failed))
                }))
    }

    // Without an image part the profile fields are sent on their own
    private fun uploadProfile(profile: Map<String, RequestBody>, body: MultipartBody.Part?) {
        if (body == null) {
            // Both branches share the same response and error handlers. They differ only in the
            // repository call.
            disposables.add(repository.createProfile(profile)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        handleUploadResponse(response)
                    }, { error ->
                        handleUploadError(error)
                    }))
        } else {
            disposables.add(repository.createProfileWithImage(profile, body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        handleUploadResponse(response)
                    }, { error ->
                        handleUploadError(error)
                    }))
        }
    }

    private fun handleUploadResponse(response: Response<ProfileStatusDao>) {
        showProgress(false)

        // There are four outcomes: a non-2xx status, a 2xx status with no body, a body whose
        // formValidate is true, and any other body.
        if (response.isSuccessful) {
            if (response.body() != null) {
                response.body()?.let { profileDao ->
                    if (profileDao.formValidate == true) {
                        subscribeTopicEvent.value = profileDao.profile?.chatRooms
                        // The profile is saved before openMainEvent, so the next screen can read
                        // it from AppPreferences.
                        saveProfile(profileDao.profile)
                        openMainEvent.clear()
                    } else {
                        messageLiveData.value = profileDao.alert
                    }
                }
            } else {
                messageLiveData.value = ErrorMessages.getResourceString(R.string.all_error_empty)
            }
        } else {
            Log.e(ProfileCreateViewModel::class.java.simpleName, response.message().orUnknownError())
            // The user-facing text comes from the status code and the error body, not from
            // response.message(), which is only logged.
            messageLiveData.value = ErrorMessages.getErrorMessage(response.code(), response.errorBody())
        }
    }

    private fun handleUploadError(error: Throwable) {
        Log.e(ProfileCreateViewModel::class.java.simpleName, error.message.orUnknownError())
        showProgress(false)
        // The raw exception message is shown here, and it can be null.
        messageLiveData.value = error.message
    }

    // Multipart text fields of the profile request
    private fun buildProfileMap(profile: ProfileFirstTimeDao): Map<String, RequestBody> {
        // Each key is the field name the request sends. The UUID comes from the device's Android
        // ID rather than from the form.
        return HashMap<String, RequestBody>().apply {
            set("a", profile.action.toTextPart())
            set("UUID", ProfileAuth.getInstance().getAndroidId().toTextPart())
            set("firstName", profile.firstName.toTextPart())
            set("lastName", profile.lastName.toTextPart())
            set("email", profile.email.toTextPart())
            set("mobile", profile.mobile.toTextPart())
            set("birthdate", profile.birthdate.toTextPart())
            set("gender", profile.gender.toTextPart())
            set("address", profile.address.toTextPart())
            set("facebook", profile.facebook.toTextPart())
            set("provinceID", profile.provinceId.toTextPart())
            set("signInType", profile.signInType.toTextPart())
            set("facebookID", profile.facebookId.toTextPart())
            set("gmailID", profile.gmailId.toTextPart())
            set("gmaiProfileImg", profile.gmailProfileImg.toTextPart())
            set("tokenFcm", profile.tokenFcm.toTextPart())
            set("huaweiID", profile.huaweiId.toTextPart())
            set("huaweiProfileImg", profile.huaweiProfileImg.toTextPart())
            set("huaweiToken", profile.huaweiToken.toTextPart())
        }
    }

    private fun String.toTextPart(): RequestBody {
        return MultipartUtil.createTextBody(this)
    }

    private fun saveProfile(data: ProfileInfoDao?) {
        // A null profile leaves the saved preferences unchanged. A non-null one is stored as its
        // Gson JSON string.
        data?.let {
            AppPreferences.setProfile(Gson().toJson(data))
        }
    }

    // The names CreateProfileActivity observes
    val emptyEvent get() = dismissLiveData
    /**
     * This getter returns the same SingleLiveEvent instance, so observing it is the same as
     * observing profileResult.
     */
    val profileInfo get() = profileResult
}
