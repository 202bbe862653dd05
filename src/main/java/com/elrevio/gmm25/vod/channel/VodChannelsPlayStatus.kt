/*
 * Gson wrapper whose data key fills playData. alert and status are private, so outside code reads
 * only playData, though all three still feed equals and toString.
 */
package com.elrevio.gmm25.vod.channel

import com.google.gson.annotations.SerializedName

data class VodChannelsPlayStatus(
    @SerializedName("alert")
    private val alert: String?,

    @SerializedName("data")
    val playData: VodChannelsPlay?,

    @SerializedName("status")
    private val status: Int?

) {

    override fun toString(): String {
        return "VodChannelsPlayStatusDao(" +
                "alert=$alert, " +
                "data=$playData, " +
                "status=$status)"
    }

}
