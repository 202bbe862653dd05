/*
 * Collects the profile fields to send in an update. Every field defaults to an empty string, so
 * callers pass only the fields they set.
 */
package com.elrevio.gmm25.profile

data class ProfileUpdateDao(
    val action: String? = "",
    val firstName: String? = "",
    val lastName: String? = "",
    val email:String? = "",
    val mobile:String? = "",
    val birthdate: String? = "",
    val gender: String? = "",
    val address: String? = "",
    val facebook: String? = "",
    val provinceID:  String? = "",
    val token: String? = "",
    val tokenFcm: String? = ""
) {
    val provinceId: String?
        get() = provinceID
}
