package com.elrevio.gmm25.vod.item

import com.google.gson.annotations.SerializedName
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel

// item.4 รายละเอียดของ EP
data class VodEpisodeDetailItem (
    @SerializedName(value = "vodID")
    val vodID : String?,
    @SerializedName(value = "title")
    val title : String?,
    @SerializedName(value = "label")
    val label : String?,
    @SerializedName(value = "textTime")
    val textTime : String?,
    @SerializedName(value = "actorDetail")
    val actorDetail : String?,
    @SerializedName(value = "shortDetail")
    val shortDetail : String?,
    @SerializedName(value = "imgVertical")
    val imgVertical : String?,
    @SerializedName(value = "imgHorizontal")
    val imgHorizontal : String?
) : ItemTypeParcel(ItemType.ITEM_4)
