/*
 * Holds one page of parsed notifications, where nextPage tells whether another page follows;
 * status, alert and countData are private.
 */
package com.elrevio.gmm25.notification

import com.google.gson.annotations.SerializedName

data class NotificationStatusDao(
    @SerializedName("status") private val status: Int?,
    @SerializedName("alert") private val alert: String?,
    @SerializedName(
        "countData"
    ) private val countData: String?,
    @SerializedName("data") val data: ArrayList<NotificationDao>?,
    @SerializedName("nextPage") val nextPage: Boolean?
) {
}
