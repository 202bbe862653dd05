/*
 * Backs the profile edit screen. It loads the current profile and province list from the
 * repository, and sends edited fields back as a multipart update, with an image when one is given.
 * Both requests run on the io scheduler, return to the main thread, and are held in disposables so
 * that onCleared can drop them. Their responses meet in handleResponse, where a request code of 1
 * or 2 chooses between applying the loaded profile and storing the saved one. Loading state goes
 * out through loadingLiveData, and messages, dismissal and 401s go out through separate live
 * events.
 */
package com.elrevio.gmm25.ui.profile.edit

import android.annotation.SuppressLint
import android.util.Log
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.profile.ProfileAuth
import com.elrevio.gmm25.profile.ProfileInfoDao
import com.elrevio.gmm25.profile.ProfileStatusDao
import com.elrevio.gmm25.profile.ProfileUpdateDao
import com.elrevio.gmm25.profile.ProvinceDao
import com.elrevio.gmm25.util.AppPreferences
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.MultipartUtil
import com.elrevio.gmm25.util.SingleLiveEvent
import com.google.gson.Gson
import retrofit2.Response
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class EditProfileViewModel : BaseViewModel() {

    companion object {
        private const val TAG = "EditProfileViewModel"
    }

    val profile: SingleLiveEvent<ProfileInfoDao> = SingleLiveEvent()
    val pickImageEvent: SingleLiveEvent<Unit?> = SingleLiveEvent()
    val captureImageEvent: SingleLiveEvent<Unit?> = SingleLiveEvent()
    val editDone: SingleLiveEvent<Unit?> = SingleLiveEvent()
    val loadingEvent: SingleLiveEvent<Unit?> = SingleLiveEvent()
    /**
     * Replaced only when a load response carries province data, so callers can read the list but
     * not assign it.
     */
    var provinces: ArrayList<ProvinceDao> = arrayListOf()
        private set

    /**
     * The property already produces a JVM getter named getProvinces, so this function needs a
     * different JVM name to avoid a signature clash.
     */
    @JvmName("provincesOf")
    fun getProvinces() = provinces
    val unauthorized: SingleLiveEvent<Unit?> = SingleLiveEvent()

    /**
     * Disposing pending requests here stops their callbacks from touching LiveData after the
     * ViewModel is gone.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * Unlike saveProfile, this does not set loading to true, though handleResponse and handleError
     * both set it to false.
     */
    fun loadProfile() {
        loadingEvent.clear()
        disposables.add(repository.getProfile(buildQueryParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleResponse(it, 1)
                }, {
                    handleError(it)
                }))
    }

    /**
     * Field encoding runs on the io scheduler, and the upload starts only if it succeeds. An
     * encoding failure never reaches the server and shows the generic process-failed message
     * instead.
     */
    @SuppressLint("CheckResult")
    fun saveProfile(profile: ProfileUpdateDao, profileImage: File) {
        setLoading(true)
        disposables.add(Single.fromCallable { buildProfileParams(profile) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ params ->
                    uploadProfile(params, MultipartUtil.createFilePart(profileImage, "profileImg"))

                }, {
                    Log.e(TAG, it.message, it)
                    setLoading(false)
                    messageLiveData.value = ErrorMessages
                            .getResourceString(R.string.all_error_process_failed)
                }))
    }

    /**
     * Builds the query for the load call: action key a, plus the session token and device id from
     * ProfileAuth.
     */
    private fun buildQueryParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["a"] = "getProfile"
        params["token"] = ProfileAuth.instance.token
        params["UUID"] = ProfileAuth.instance.getAndroidId()
        return params
    }

    /**
     * Option 1 goes to the camera event; any other value, including 0 or negatives, falls through
     * to the gallery event.
     */
    fun onOptionSelected(option: Int) {
        when (option) {
            1 -> {
                captureImageEvent.clear()
            }
            else -> {
                pickImageEvent.clear()
            }
        }
    }

    /**
     * Calendar months are zero-based, so month 0 prints as 01 in the MM field. The time of day
     * keeps the current clock value but is not printed.
     */
    @SuppressLint("SimpleDateFormat")
    fun formatDate(year: Int, month: Int, day: Int): String {
        val calendar = Calendar.getInstance()
        calendar.set(year, month, day)
        return SimpleDateFormat("dd/MM/yyyy").format(calendar.time) ?: ""
    }

    /**
     * With a null part, the plain update endpoint is used, so a profile can be saved without an
     * image.
     */
    private fun uploadProfile(params: Map<String, RequestBody>,
            file: MultipartBody.Part?) {
        val call = if (file == null) {
            repository.updateProfile(params)
        } else {
            repository.updateProfileWithFile(params, file)
        }

        disposables.add(call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    handleResponse(it, 2)

                }, {
                    handleError(it)
                }))
    }

    // requestCode: 1 = profile load, 2 = profile update
    private fun handleResponse(response: Response<ProfileStatusDao>, requestCode: Int) {
        // Loading is cleared first, so every branch below leaves the indicator off.
        setLoading(false)
        if (response.isSuccessful) {
            val body = response.body()
            if (body != null) {
                // formValidate must be exactly true; false and null both show the server's alert
                // text.
                if (body.formValidate == true) {
                    when (requestCode) {
                        1 -> {
                            applyProfile(body)
                        }
                        2 -> {
                            saveProfileLocally(body.profile)
                        }
                    }

                } else {
                    messageLiveData.value = body.alert

                }
            } else {
                // An empty body on load dismisses the screen, while on save it shows the
                // empty-response error through postValue rather than value.
                when (requestCode) {
                    1 -> {
                        dismissLiveData.clear()
                    }
                    2 -> {
                        messageLiveData.postValue(ErrorMessages
                                .getResourceString(R.string.all_error_empty))
                    }
                }
            }
        } else {
            Log.e(TAG, response.message())
            // A 401 is reported separately through unauthorized. Other failing codes are turned
            // into a message from the error body.
            if (response.code() == 401) {
                unauthorized.clear()
            } else {
                messageLiveData.value = ErrorMessages
                        .getErrorMessage(response.code(), response.errorBody())
            }
        }

    }

    /**
     * Transport or parsing failures from both requests land here and show the raw exception
     * message.
     */
    private fun handleError(throwable: Throwable) {
        Log.e(TAG, throwable.message)
        setLoading(false)
        messageLiveData.value = throwable.message
    }

    private fun setLoading(loading: Boolean) {
        loadingLiveData.value = loading
    }

    /**
     * Every value, null or not, is passed through createTextBody. UUID comes from ProfileAuth,
     * while token is taken from the profile object itself.
     */
    private fun buildProfileParams(profile: ProfileUpdateDao): Map<String, RequestBody> {
        val params = HashMap<String, RequestBody>()
        params["a"] = encodeValue(profile.action)
        params["UUID"] = encodeValue(ProfileAuth.instance.getAndroidId())
        params["firstName"] = encodeValue(profile.firstName)
        params["lastName"] = encodeValue(profile.lastName)
        params["email"] = encodeValue(profile.email)
        params["mobile"] = encodeValue(profile.mobile)
        params["birthdate"] = encodeValue(profile.birthdate)
        params["gender"] = encodeValue(profile.gender)
        params["address"] = encodeValue(profile.address)
        params["facebook"] = encodeValue(profile.facebook)
        params["provinceID"] = encodeValue(profile.provinceId)
        params["token"] = encodeValue(profile.token)
        params["tokenFcm"] = encodeValue(profile.tokenFcm)
        return params
    }

    private fun encodeValue(value: String?): RequestBody {
        return MultipartUtil.createTextBody(value)
    }

    /**
     * editDone.clear() runs even when the response has no profile, so a save with nothing to cache
     * still ends editing.
     */
    private fun saveProfileLocally(profile: ProfileInfoDao?) {
        if (profile != null) {
            AppPreferences.setProfile(Gson().toJson(profile))
        }
        editDone.clear()
    }

    /**
     * Missing province data keeps the previous list. A missing profile leaves the profile event
     * untouched and dismisses the screen instead.
     */
    private fun applyProfile(status: ProfileStatusDao) {
        status.provinceData?.let {
            provinces = it
        }
        status.profile?.let {
            profile.value = it
        }
        if (status.profile == null) {
            dismissLiveData.clear()
        }
    }
}
