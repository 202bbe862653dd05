/*
 * Holds the fields for a first-time profile. Each field defaults to an empty string, so callers
 * pass only the fields they have, by name.
 */
package com.elrevio.gmm25.profile

data class ProfileFirstTimeDao(
    val action: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val email: String = "",
    val mobile: String = "",
    val birthdate: String = "",
    val gender: String = "",
    val address: String = "",
    val facebook: String = "",
    val provinceID: String = "",
    val signInType: String = "",
    val facebookID: String = "",
    val gmailID: String = "",
    val gmaiProfileImg: String = "",
    val tokenFcm: String = "",
    val huaweiID: String = "",
    val huaweiProfileImg: String = "",
    val huaweiToken: String = "",
) {
    /**
     * These getters only alias constructor properties under camel-case names. Because they sit
     * outside the constructor, they take no part in equals, copy or toString.
     */
    val provinceId: String get() = provinceID
    val facebookId: String get() = facebookID
    val gmailId: String get() = gmailID
    val gmailProfileImg: String get() = gmaiProfileImg
    val huaweiId: String get() = huaweiID
}
