/*
 * Holds Facebook profile fields from JSON. Every parameter has a default, so Kotlin adds a
 * no-argument constructor and keys missing from the JSON stay as empty strings.
 */
package com.elrevio.gmm25.profile

import com.google.gson.annotations.SerializedName

data class FacebookDao(
    @SerializedName("id") val id: String? = "",
    @SerializedName("first_name") val firstName: String? = "",
    @SerializedName("last_name") val lastName: String? = "",
    @SerializedName("email") val email: String? = "",
    private val imageUrl: String? = ""
)
