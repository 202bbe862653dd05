package com.elrevio.gmm25.message.item

import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import java.io.File

/**
 * An image compressed into a local file, being uploaded (or failed, to be sent again).
 */
class LocalImageItem(
    val messagesFrom: String?,
    val profileName: String?,
    val profileImg: String?,
    val type: String?,
    val file: File?,
    time: String?,
    resend: Boolean?
) : ItemTypeParcel(ItemType.ITEM_7) {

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
