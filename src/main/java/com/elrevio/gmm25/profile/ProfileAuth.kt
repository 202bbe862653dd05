package com.elrevio.gmm25.profile

import android.annotation.SuppressLint
import android.provider.Settings
import com.elrevio.gmm25.util.AppContext
import com.elrevio.gmm25.util.AppPreferences
import com.google.gson.Gson

class ProfileAuth {

  companion object {
    /**
     * Built lazily on first access, then shared.
     */
    val instance by lazy { ProfileAuth() }
  }


  /**
   * Read once, at construction; empty when the platform returns null.
   */
  @SuppressLint("HardwareIds")
  val androidId: String = Settings.Secure.getString(
      AppContext.context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

  fun getProfile(): ProfileInfoDao? {

    val json = AppPreferences.profile
    val result: ProfileInfoDao? = Gson().fromJson(json, ProfileInfoDao::class.java)

    return when (result == null) {
      true -> null
      else -> result
    }

  }

  /**
   * Logged in means the stored profile parses to non-null.
   */
  fun isLoggedIn() = getProfile() != null

  fun getDisplayName(): String {
    return getProfile()?.token.orEmpty()
  }

  fun getAccessToken(): String? {
    return AppPreferences.fcmToken
  }

  fun getRefreshToken(): String? {
    return AppPreferences.hmsToken
  }
}
