/*
 * Provides one shared ProfileAuth, created lazily. It reads the stored login profile and push
 * tokens from AppPreferences on each access, and reads the device's Android ID once.
 */
package com.elrevio.gmm25.profile

import android.annotation.SuppressLint
import android.provider.Settings
import com.elrevio.gmm25.util.AppContext
import com.elrevio.gmm25.util.AppPreferences
import com.google.gson.Gson

class ProfileAuth {

  companion object {
    val instance by lazy { ProfileAuth() }
    val profile get() = instance
    /**
     * The JvmName renames avoid JVM signature clashes with the getters generated for instance and
     * profile.
     */
    @JvmName("sharedInstance")
    fun getInstance() = instance
    @JvmName("profileOf")
    fun getProfile() = instance
  }


  /**
   * This is read when the shared instance is built, so AppContext.context must be ready by then; a
   * null result becomes an empty string.
   */
  @SuppressLint("HardwareIds")
  val androidId: String = Settings.Secure.getString(
      AppContext.context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

  /**
   * Parses the saved JSON again on every call, so isLoggedIn and token follow the latest stored
   * value. Null or empty JSON gives null.
   */
  fun getProfile(): ProfileInfoDao? {

    val json = AppPreferences.getProfile()
    val result: ProfileInfoDao? = Gson().fromJson(json, ProfileInfoDao::class.java)

    return when (result == null) {
      true -> null
      else -> result
    }

  }

  val profile: ProfileInfoDao?
    @JvmName("storedProfile") get() = getProfile()

  fun isLoggedIn() = getProfile() != null

  val token: String
    get() = getProfile()?.token.orEmpty()

  val fcmToken: String
    get() = AppPreferences.getFcmToken()

  val hmsToken: String
    get() = AppPreferences.getHmsToken()

  @JvmName("androidIdOf")
  fun getAndroidId() = androidId
}
