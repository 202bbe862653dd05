/*
 * Holds one entry of the vodRerun list in HomeDao; Gson fills each property from the JSON key
 * named in its SerializedName.
 */
package com.elrevio.gmm25.home.dao

import com.google.gson.annotations.SerializedName

/**
 * No property has a default, so building one in code needs every value passed, even if null.
 */
data class VodDao(
    @SerializedName("vodID")
    val vodID: String?,

    @SerializedName("epID")
    val epID: String?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("imgCover")
    val imgCover: String?,

    @SerializedName("viewText")
    val viewText: String?,

    @SerializedName("type")
    val type: String?,

    @SerializedName("jsonUrl")
    val jsonUrl: String?
)
