package com.elrevio.gmm25.message.dao

import com.elrevio.gmm25.message.item.LocalImageItem

/**
 * A compressed image being uploaded and its row in the list.
 */
class PostPhotoLocalDao(val photo: LocalImageItem, val position: Int) {
    val item: LocalImageItem
        get() = photo
}
