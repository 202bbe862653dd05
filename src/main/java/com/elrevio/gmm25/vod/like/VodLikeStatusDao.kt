/*
 * Gson target for a like action's reply; likeCount arrives as a string, not a number.
 */
package com.elrevio.gmm25.vod.like

import com.google.gson.annotations.SerializedName

data class VodLikeStatusDao(
    @SerializedName("status")
    val status: Int?,
    @SerializedName("alert")
    val alert: String?,
    @SerializedName("likeCount")
    val likeCount: String?
)
