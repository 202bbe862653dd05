/*
 * Gson target for one watching-list entry: VOD and episode IDs, cover, titles, link and type
 * labels.
 */
package com.elrevio.gmm25.vod.watching

import com.google.gson.annotations.SerializedName

/**
 * Counts are kept as strings exactly as sent, and every property is nullable so a missing key
 * stays null.
 */
data class VodWatchingDao(
    @SerializedName("vodID")
    val vodID: String?,
    @SerializedName("epID")
    val epID: String?,
    @SerializedName("imgCover")
    val imgCover: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("titleEpisode")
    val titleEpisode: String?,
    @SerializedName("linkUrl")
    val linkUrl: String?,
    @SerializedName("typeVod")
    val typeVod: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("viewCount")
    val viewCount: String?,
    @SerializedName("likeCount")
    val likeCount: String?
)
