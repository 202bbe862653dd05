/*
 * Gson maps this JSON payload by each SerializedName key, and every field is nullable, so a
 * missing key leaves null.
 */
package com.elrevio.gmm25.home.dao

import com.google.gson.annotations.SerializedName

/**
 * Both list fields allow null elements as well as a null list, so callers must check each entry.
 */
data class HomeDao(
    @SerializedName("liveStreamUrl")
    val liveStreamUrl: String?,

    @SerializedName("dailymotionID")
    val dailymotionID: String?,

    @SerializedName("newsFeeds")
    val newsFeeds: ArrayList<NewsDao?>?,

    @SerializedName("programNowShowing")
    val programNowShowing: ProgramNowShowing?,

    @SerializedName("vodRerun")
    val vodRerun: ArrayList<VodDao?>?
)
