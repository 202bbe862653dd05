/*
 * Summary of a show for a cover view, built by VodItemBuilder.getEpisodeCover from a VodEpisodeDao
 * plus that show's first episode as a VodInfoDao. Every value comes in through the constructor.
 * Only vodId, imgHorizontal and episode are public; the other fields are used only by equals,
 * hashCode and toString.
 */
package com.elrevio.gmm25.vod

class VodEpisodeCoverDao(
    val vodId: String?,
    private val title: String?,
    private val textTime: String?,
    private val actorDetail: String?,
    private val shortDetail: String?,
    private val imgVertical: String?,
    val imgHorizontal: String?,

    val episode: VodInfoDao?
){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VodEpisodeCoverDao) return false

        if (vodId != other.vodId) return false
        if (title != other.title) return false
        if (textTime != other.textTime) return false
        if (actorDetail != other.actorDetail) return false
        if (shortDetail != other.shortDetail) return false
        if (imgVertical != other.imgVertical) return false
        if (imgHorizontal != other.imgHorizontal) return false
        return episode == other.episode
    }

    /**
     * Any null field, including a null episode when the show's episode list was null or empty,
     * adds 0 at its step.
     */
    override fun hashCode(): Int {
        var result = vodId?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (textTime?.hashCode() ?: 0)
        result = 31 * result + (actorDetail?.hashCode() ?: 0)
        result = 31 * result + (shortDetail?.hashCode() ?: 0)
        result = 31 * result + (imgVertical?.hashCode() ?: 0)
        result = 31 * result + (imgHorizontal?.hashCode() ?: 0)
        result = 31 * result + (episode?.hashCode() ?: 0)
        return result
    }

    /**
     * The text label reads vodID while the property is vodId, matching the vodID JSON key spelling
     * used in VodEpisodeDao.
     */
    override fun toString(): String {
        return "VodEpisodeCoverDao(vodID=$vodId, title=$title, textTime=$textTime, actorDetail=$actorDetail, shortDetail=$shortDetail, imgVertical=$imgVertical, imgHorizontal=$imgHorizontal, episode=$episode)"
    }


}
