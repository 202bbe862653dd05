package com.elrevio.gmm25.message.item

import com.elrevio.gmm25.itemtype.ItemType
import java.io.File

/**
 * An image compressed into a local file, being uploaded (or failed, to be sent again).
 */
class LocalImageItem(
    messagesFrom: String?,
    profileName: String?,
    profileImg: String?,
    type: String?,
    val file: File?,
    time: String?,
    resend: Boolean?
) : ChatItem(messagesFrom, profileName, profileImg, type, time, resend, ItemType.ITEM_7)
