package com.elrevio.gmm25.util

object FcmToken {
    val token: String? = AppPreferences.getFcmToken()
}
