package com.elrevio.gmm25.message.item

import com.elrevio.gmm25.itemtype.ItemType

/**
 * One chat bubble; built from a MessagesDao by a Gson round trip, so every field has a default.
 */
class ChatMessage(
    messagesFrom: String? = null,
    profileName: String? = null,
    profileImg: String? = null,
    type: String? = null,
    val vodPoster: String? = null,
    val text: String? = null,
    time: String? = null,
    resend: Boolean? = null
) : ChatItem(messagesFrom, profileName, profileImg, type, time, resend, ItemType.ITEM_1) {

    /**
     * The image of an image message is the url in its text.
     */
    val imageUrl: String?
        get() = text

    override fun toString(): String =
        "ChatMessage(messagesFrom=$messagesFrom, profileName=$profileName, type=$type, text=$text, time=$time)"
}
