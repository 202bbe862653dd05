package com.elrevio.gmm25.message.dao

import com.elrevio.gmm25.message.item.PendingImageItem

/**
 * A picked image waiting to be compressed and its row in the list.
 */
class PostPhotoLoadDao(val photo: PendingImageItem, val position: Int)
