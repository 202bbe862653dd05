/*
 * One episode or highlight entry as Gson maps it from JSON: ids, a cover image, a title, two URLs,
 * a type, and view and like counts kept as strings. VodEpisodeDao holds lists of these.
 * VodItemBuilder copies entries into VodInfoItem rows, either by passing the nine fields to its
 * constructor or through a Gson round trip. VodEpisodeCoverDao keeps the first episode unchanged.
 */
package com.elrevio.gmm25.vod

import com.google.gson.annotations.SerializedName

class VodInfoDao
{
    @SerializedName("vodID")
    val vodId: String? = null

    @SerializedName("epID")
    val epId: String? = null

    @SerializedName("imgCover")
    val imgCover: String? = null

    @SerializedName("title")
    val title: String? = null

    @SerializedName("linkUrl")
    val linkUrl: String? = null

    @SerializedName("webUrl")
    val webUrl: String? = null

    @SerializedName("type")
    val type: String? = null

    // The counts stay as strings and nothing here parses them, so an absent key just leaves them
    // null.
    @SerializedName("viewCount")
    val viewCount: String? = null

    @SerializedName("likeCount")
    val likeCount: String? = null

    // All nine fields take part, so two entries with the same ids but different counts are not
    // equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VodInfoDao) return false

        if (vodId != other.vodId) return false
        if (epId != other.epId) return false
        if (imgCover != other.imgCover) return false
        if (title != other.title) return false
        if (linkUrl != other.linkUrl) return false
        if (webUrl != other.webUrl) return false
        if (type != other.type) return false
        if (viewCount != other.viewCount) return false
        return likeCount == other.likeCount
    }

    override fun hashCode(): Int {
        var result = vodId?.hashCode() ?: 0
        result = 31 * result + (epId?.hashCode() ?: 0)
        result = 31 * result + (imgCover?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (linkUrl?.hashCode() ?: 0)
        result = 31 * result + (webUrl?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (viewCount?.hashCode() ?: 0)
        result = 31 * result + (likeCount?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VodInfoDao(vodID=$vodId, epID=$epId, imgCover=$imgCover, title=$title, linkUrl=$linkUrl, webUrl=$webUrl, type=$type, viewCount=$viewCount, likeCount=$likeCount)"
    }


}
