/*
 * Bundles a list of VodRerunItem entries into one feed row typed ItemType.ITEM_3.
 */
package com.elrevio.gmm25.feed.item

import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel

data class VodRerunListItem(
    val vodRerun: ArrayList<VodRerunItem>) : ItemTypeParcel(ItemType.ITEM_3)
