package com.elrevio.gmm25.message.item

import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel

/**
 * An image picked to send, shown from its local path until it is compressed and uploaded.
 */
class PendingImageItem(
    val messagesFrom: String?,
    val profileName: String?,
    val profileImg: String?,
    val type: String?,
    val file: String?,
    time: String?,
    resend: Boolean?
) : ItemTypeParcel(ItemType.ITEM_5) {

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

    @JvmName("updateItemType")
    fun setItemType(value: ItemType) {
        itemType = value
    }
}
