/*
 * Exposes the FCM token as it was read from AppPreferences once, when the object first
 * initializes.
 */
package com.elrevio.gmm25.util

object FcmToken {
    val instance get() = this
    val token: String? = AppPreferences.getFcmToken()
}
