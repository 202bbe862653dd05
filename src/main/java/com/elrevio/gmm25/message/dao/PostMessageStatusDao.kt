/*
 * Gson fills status, alert and data from their JSON keys; a key that is absent leaves its field
 * null.
 */
package com.elrevio.gmm25.message.dao

import com.elrevio.gmm25.message.MessagesDao
import com.google.gson.annotations.SerializedName

data class PostMessageStatusDao(
    @SerializedName("status")
    val status: Int? = null,
    @SerializedName("alert")
    val alert: String? = null,
    @SerializedName("data")
    val data: MessagesDao? = null
)
