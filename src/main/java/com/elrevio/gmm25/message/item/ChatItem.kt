package com.elrevio.gmm25.message.item

import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel

/**
 * What every chat bubble carries: its sender, its type, its time (or a failure note) and whether it
 * can be sent again.
 */
abstract class ChatItem(
    val messagesFrom: String?,
    val profileName: String?,
    val profileImg: String?,
    val type: String?,
    time: String?,
    resend: Boolean?,
    itemType: ItemType
) : ItemTypeParcel(itemType) {

    var time: String? = time
        private set

    var resend: Boolean? = resend
        private set

    @JvmName("updateTime")
    fun setTime(value: String?) {
        time = value
    }

    @JvmName("updateResend")
    fun setResend(value: Boolean?) {
        resend = value
    }
}
