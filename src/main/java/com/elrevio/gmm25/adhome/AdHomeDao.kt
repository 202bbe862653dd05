/*
 * Gson model that maps five JSON keys to nullable strings, so any key missing from the payload
 * stays null.
 */
package com.elrevio.gmm25.adhome

import com.google.gson.annotations.SerializedName

data class AdHomeDao(
    @SerializedName("id") val id: String?,
    @SerializedName("imgCover")   val imgCover: String?,
    @SerializedName("type")   val type: String?,
    @SerializedName("linkUrl")   val linkUrl: String?,
    @SerializedName("backgroundColor")   val backgroundColor: String?
)
