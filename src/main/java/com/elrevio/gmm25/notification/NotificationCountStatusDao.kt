/*
 * Holds a parsed unread-notification count response; only countUnRead can be read from outside the
 * class.
 */
package com.elrevio.gmm25.notification

import com.google.gson.annotations.SerializedName

data class NotificationCountStatusDao(
    @SerializedName("status") private val status: Int?,
    @SerializedName("alert") private val alert: String?,
    @SerializedName(
        "countUnRead"
    ) val countUnRead: Int?
) {
}
