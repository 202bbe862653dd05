/*
 * Gson target for a subscription check; statusSubscribe is nullable, so null is a separate case
 * from false.
 */
package com.elrevio.gmm25.vod.subscribe

import com.google.gson.annotations.SerializedName

data class SubscribeStatusDao(
    @SerializedName("status")
    val status: Int?,
    @SerializedName("alert")
    val alert: String?,
    @SerializedName("statusSubscribe")
    val statusSubscribe: Boolean?
)
