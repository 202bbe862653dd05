/*
 * Wraps one private SharedPreferences file with typed getters and setters for push tokens, the FCM
 * switch, the stored profile, badge counts and policy acceptance. init must run before any other
 * member, because every accessor reads the lateinit preferences field and throws if it is unset.
 * Writes go through apply, so they finish asynchronously.
 */
package com.elrevio.gmm25.util

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

object AppPreferences {
    private lateinit var preferences: SharedPreferences
    val instance get() = this

    fun init(context: Context) {
        preferences = context.getSharedPreferences("gmm25", Context.MODE_PRIVATE)
    }

    fun setFcmToken(value: String) {
        preferences.edit {
            putString("token_fcm", value)
        }
    }

    fun getFcmToken(): String {
        // A missing token reads as an empty string, never null.
        return preferences.getString("token_fcm", "") ?: ""
    }

    fun setHmsToken(value: String) {
        preferences.edit {
            putString("token_hms", value)
        }
    }

    fun getHmsToken(): String {
        return preferences.getString("token_hms", "") ?: ""
    }

    fun setFcmEnabled(value: Boolean) {
        preferences.edit {
            putBoolean("fcm", value)
        }
    }

    fun getFcmEnabled(): Boolean {
        // With nothing stored, FCM counts as enabled.
        return preferences.getBoolean("fcm", true)
    }

    val isFcmEnabled get() = getFcmEnabled()
    @JvmName("fcmEnabled") fun isFcmEnabled() = getFcmEnabled()

    fun setProfile(value: String?) {
        val editor = preferences.edit()
        // Putting null removes the key, so getProfile then returns null.
        editor.putString("profile_v1", value)
        editor.apply()
    }

    fun getProfile(): String? {
        return preferences.getString("profile_v1", null)
    }

    /**
     * Each removal is applied in its own edit, and keys that are absent are ignored.
     */
    fun clearUserData() {
        preferences.edit { remove("profile") }
        preferences.edit { remove("profile_v1") }
        preferences.edit { remove("subscribe") }
    }

    var messageBadge: Int
        get() = preferences.getInt("badge_message", 0)
        set(value) = preferences.edit { putInt("badge_message", value) }

    var notificationBadge: Int
        get() = preferences.getInt("badge_notification", 0)
        set(value) = preferences.edit { putInt("badge_notification", value) }

    var isPolicyAccepted: Boolean
        get() = preferences.getBoolean("policy", false)
        set(value) = preferences.edit { putBoolean("policy", value) }
}
