package com.elrevio.gmm25.message.item

import com.elrevio.gmm25.itemtype.ItemType

/**
 * An image picked to send, shown from its local path until it is compressed and uploaded.
 */
class PendingImageItem(
    messagesFrom: String?,
    profileName: String?,
    profileImg: String?,
    type: String?,
    val file: String?,
    time: String?,
    resend: Boolean?
) : ChatItem(messagesFrom, profileName, profileImg, type, time, resend, ItemType.ITEM_5)
