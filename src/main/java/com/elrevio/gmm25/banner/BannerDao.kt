/*
 * Gson model of one banner item; jsonUrl and generalID are kept as plain nullable strings, with no
 * parsing or checking here.
 */
package com.elrevio.gmm25.banner

import com.google.gson.annotations.SerializedName

data class BannerDao(
    @SerializedName("id") val id: String?,
    @SerializedName("imgCover") val imgCover: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("jsonUrl") val jsonUrl: String?,
    @SerializedName("generalID") val generalID: String?
)
