/*
 * Pairs a list of ItemTypeParcel rows with an Int position.
 */
package com.elrevio.gmm25.vod

import com.elrevio.gmm25.itemtype.ItemTypeParcel

class VodHighlight(
    val vodHighlight: ArrayList<ItemTypeParcel>,
    val position: Int )
