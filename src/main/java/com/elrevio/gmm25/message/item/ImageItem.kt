package com.elrevio.gmm25.message.item

import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import java.io.File

/**
 * A sent image: the server's message (its text is the image url) and the local file as thumbnail.
 */
class ImageItem(
    val message: ChatMessage?,
    val file: File?
) : ItemTypeParcel(ItemType.ITEM_6)
