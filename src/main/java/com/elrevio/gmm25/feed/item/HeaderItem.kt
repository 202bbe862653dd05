/*
 * Holds a header row's title and moreVisibility value, passing its ItemType up to ItemTypeParcel.
 */
package com.elrevio.gmm25.feed.item

import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel

data class HeaderItem(
    val moreVisibility: Int,
    val title: String,
    private val type: ItemType) : ItemTypeParcel(type)
