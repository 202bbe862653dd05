/*
 * Pairs a channel payload with the active VodPlay entry; either may be null.
 */
package com.elrevio.gmm25.vod.channel

import com.elrevio.gmm25.vod2.VodPlayActive

data class VodChannelsPlayFirst(
    val vodChannels: VodChannelsPlay?,
    val vodActive: VodPlayActive?
) {

    override fun toString(): String {
        return "VodChannelsPlayFirstDao(" +
                "vodChannels=$vodChannels, " +
                "vodActive=$vodActive)"
    }

}
