package com.elrevio.gmm25.message.item

import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel

/**
 * One chat bubble; built from a MessagesDao by a Gson round trip, so every field has a default.
 */
class ChatMessage(
    val messagesFrom: String? = null,
    val profileName: String? = null,
    val profileImg: String? = null,
    val type: String? = null,
    val vodPoster: String? = null,
    val text: String? = null,
    time: String? = null,
    resend: Boolean? = null
) : ItemTypeParcel(ItemType.ITEM_1) {

    var time: String? = time
        private set

    var resend: Boolean? = resend
        private set

    /**
     * The image of an image message is the url in its text.
     */
    val imageUrl: String?
        get() = text

    @JvmName("updateTime")
    fun setTime(value: String?) {
        time = value
    }

    @JvmName("updateResend")
    fun setResend(value: Boolean?) {
        resend = value
    }

    @JvmName("updateItemType")
    fun setItemType(value: ItemType) {
        itemType = value
    }

    override fun toString(): String =
        "ChatMessage(messagesFrom=$messagesFrom, profileName=$profileName, type=$type, text=$text, time=$time)"
}
