/*
 * Holds a Gson-parsed message response with a status, a list of messages and a nextPage flag, each
 * defaulting to null.
 */
package com.elrevio.gmm25.message

import com.google.gson.annotations.SerializedName

data class MessageStatusDao(
    @SerializedName("status")
    private val status: Int? = null,
    @SerializedName("data")
    val data: ArrayList<MessagesDao>? = null,
    @SerializedName("nextPage")
    val nextPage: Boolean? = null
)
