/*
 * Gson target for a subscribe reply: status, alert, subscriber count as a string and a key; any
 * field may be null.
 */
package com.elrevio.gmm25.vod.subscribe

import com.google.gson.annotations.SerializedName

data class SubscribeCountStatusDao(
    @SerializedName("status")
    val status: Int?,
    @SerializedName("alert")
    val alert: String?,
    @SerializedName("channelSubscribeCount")
    val channelSubscribeCount: String?,
    @SerializedName("channelSubscribeKey")
    val channelSubscribeKey: String?
)
