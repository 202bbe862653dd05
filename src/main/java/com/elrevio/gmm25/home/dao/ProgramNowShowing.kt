/*
 * Gson fills these fields from their JSON keys; since every property defaults to null,
 * ProgramNowShowing() builds an instance with all fields empty.
 */
package com.elrevio.gmm25.home.dao

import com.google.gson.annotations.SerializedName

data class ProgramNowShowing (

    @SerializedName("categoryName")
    val categoryName: String? = null,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("imgCover")
    val imgCover: String? = null,

    @SerializedName("timeText")
    val timeText: String? = null,

    @SerializedName("nextRefresh")
    val nextRefresh: Int? = null,

    @SerializedName("onAir")
    val onAir: Boolean? = null,

    @SerializedName("dailymotionID")
    val dailymotionID: String? = null
)
