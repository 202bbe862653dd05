/*
 * Maps one notification from JSON through Gson's SerializedName keys. Every property is private
 * and nullable, so a missing key leaves null and no field can be read from outside this class.
 */
package com.elrevio.gmm25.notification

import com.google.gson.annotations.SerializedName

data class NotificationDao(
    @SerializedName("id") private val id: String?,
    @SerializedName(
        "imgCover"
    ) private val imgCover: String?,
    @SerializedName("title") private val title: String?,
    @SerializedName("descriptions") private val descriptions: String?,
    @SerializedName("addedText") private val addedText: String?,
    @SerializedName("page") private val page: String?,
    @SerializedName(
        "jsonUrl"
    ) private val jsonUrl: String?,
    @SerializedName("statusRead") private val statusRead: Boolean?
)
