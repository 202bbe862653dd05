package com.elrevio.gmm25.vod.item

import com.google.gson.annotations.SerializedName
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel

// item.5 คำอธิบายหนัง
data class VodDescriptionItem (
    @SerializedName(value = "shortDetail")
    val shortDetail : String?
) : ItemTypeParcel(ItemType.ITEM_5)
