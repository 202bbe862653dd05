/*
 * Decoded form of a show's detail response, which Gson maps from the JSON keys in the annotations,
 * including the vodID capitalisation. Besides its text and image fields, it holds two lists of
 * VodInfoDao: highlight and episode. VodItemBuilder keeps one instance in its vodEpisode field. It
 * reads that instance to build the cover, the detail and description rows, and paged highlight and
 * episode rows.
 */
package com.elrevio.gmm25.vod

import com.google.gson.annotations.SerializedName

class VodEpisodeDao
{
    @SerializedName("vodID")
    val vodId: String? = null

    @SerializedName("title")
    val title: String? = null

    @SerializedName("label")
    val label: String? = null

    @SerializedName("textTime")
    val textTime: String? = null

    @SerializedName("actorDetail")
    val actorDetail: String? = null

    @SerializedName("shortDetail")
    val shortDetail: String? = null

    @SerializedName("imgVertical")
    val imgVertical: String? = null

    @SerializedName("imgHorizontal")
    val imgHorizontal: String? = null

    // Either list is null when its key is absent, and VodItemBuilder treats a null list like an
    // empty one, producing no rows, no cover episode and false from its has checks.
    @SerializedName("highlight")
    val highlight: ArrayList<VodInfoDao>? = null

    @SerializedName("episode")
    val episode: ArrayList<VodInfoDao>? = null

    // The lists are compared element by element through VodInfoDao.equals, so the same entries in
    // a different order make the two objects unequal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VodEpisodeDao) return false

        if (vodId != other.vodId) return false
        if (title != other.title) return false
        if (label != other.label) return false
        if (textTime != other.textTime) return false
        if (actorDetail != other.actorDetail) return false
        if (shortDetail != other.shortDetail) return false
        if (imgVertical != other.imgVertical) return false
        if (imgHorizontal != other.imgHorizontal) return false
        if (highlight != other.highlight) return false
        return episode == other.episode
    }

    override fun hashCode(): Int {
        var result = vodId?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (textTime?.hashCode() ?: 0)
        result = 31 * result + (actorDetail?.hashCode() ?: 0)
        result = 31 * result + (shortDetail?.hashCode() ?: 0)
        result = 31 * result + (imgVertical?.hashCode() ?: 0)
        result = 31 * result + (imgHorizontal?.hashCode() ?: 0)
        result = 31 * result + (highlight?.hashCode() ?: 0)
        result = 31 * result + (episode?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VodEpisodeDao(vodID=$vodId, title=$title, label=$label, textTime=$textTime, actorDetail=$actorDetail, shortDetail=$shortDetail, imgVertical=$imgVertical, imgHorizontal=$imgHorizontal, highlight=$highlight, episode=$episode)"
    }


}
