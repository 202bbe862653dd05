package com.elrevio.gmm25.message.dao

import com.elrevio.gmm25.message.item.ImageItem

/**
 * An uploaded image and its row in the list.
 */
class PostPhotoDao(val item: ImageItem, val position: Int)
