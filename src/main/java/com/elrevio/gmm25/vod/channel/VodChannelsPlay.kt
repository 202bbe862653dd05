/*
 * Gson model of a channel payload. Mapped JSON keys fill the channel fields and a list of VodPlay
 * entries, and toString prints every field.
 */
package com.elrevio.gmm25.vod.channel

import com.elrevio.gmm25.vod2.VodPlay
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Every field is nullable, so a key missing from the JSON stays null. Callers must null-check,
 * including vodPlaylist itself.
 */
data class VodChannelsPlay(
    @SerializedName("channelID")
    val channelId: String?,

    @SerializedName("channelTitle")
    val channelTitle: String?,

    @SerializedName("channelImgCover")
    val channelImgCover: String?,

    @SerializedName("channelSubscribeCount")
    val channelSubscribeCount: String?,

    @SerializedName("channelSubscribeStatus")
    val channelSubscribeStatus: Boolean?,

    @SerializedName("vodPlaylist")
    val vodPlaylist: ArrayList<VodPlay>?

) {

    override fun toString(): String {
        // The label reads VodChannelsPlayDao rather than the class name, so log searches must use
        // that text.
        return "VodChannelsPlayDao(" +
                "channelID=$channelId, " +
                "channelTitle=$channelTitle, " +
                "channelImgCover=$channelImgCover, " +
                "channelSubscribeCount=$channelSubscribeCount, " +
                "channelSubscribeStatus=$channelSubscribeStatus, " +
                "vodPlaylist=$vodPlaylist)"
    }

}
