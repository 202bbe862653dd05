/*
 * Holds channel subscription state with non-null defaults: empty strings and a status of true.
 * Count, status and key are var so they change in place. Title and cover are private but still
 * count in equals, hashCode and copy.
 */
package com.elrevio.gmm25.vod.channel

data class VodChannelsTemp(
    val channelId: String = "",
    private val channelTitle: String = "",
    private val channelImgCover: String = "",
    var channelSubscribeCount: String = "",
    var channelSubscribeStatus: Boolean = true,
    var channelSubscribeKey: String = ""
) {

    override fun toString(): String {
        return "VodChannelsTempDao(" +
                "channelID=$channelId, " +
                "channelTitle=$channelTitle, " +
                "channelImgCover=$channelImgCover, " +
                "channelSubscribeCount=$channelSubscribeCount, " +
                "channelSubscribeStatus=$channelSubscribeStatus, " +
                "channelSubscribeKey=$channelSubscribeKey)"
    }

}
