/*
 * Gson target wrapping a status, alert and a page of watching entries with a nextPage flag; data
 * may be null.
 */
package com.elrevio.gmm25.vod.watching

import com.google.gson.annotations.SerializedName

data class VodWatchingStatusDao(
    @SerializedName("status")
    val status: Int?,
    @SerializedName("alert")
    val alert: String?,
    @SerializedName("data")
    val data: ArrayList<VodWatchingDao>?,
    @SerializedName("nextPage")
    val nextPage: Boolean?
)
