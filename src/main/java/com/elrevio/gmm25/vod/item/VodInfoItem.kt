/*
 * Carries one episode's details parsed by Gson, is tagged with ItemType.ITEM through
 * ItemTypeParcel, and is a Parcelable so it can be passed between Android components. The Parcel
 * constructor reads nine strings in the same order that writeToParcel writes them, and CREATOR
 * uses that constructor to rebuild instances, so the two lists must stay aligned.
 */
package com.elrevio.gmm25.vod.item

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel

// item.1 ข้อมูล EP
data class VodInfoItem (
    @SerializedName(value = "vodID")
    val vodID : String?,
    @SerializedName(value = "epID")
    val epID : String?,
    @SerializedName(value = "imgCover")
    val imgCover : String?,
    @SerializedName(value = "title")
    val title : String?,
    @SerializedName(value = "linkUrl")
    val linkUrl : String?,
    @SerializedName(value = "webUrl")
    val webUrl : String?,
    @SerializedName(value = "type")
    val type : String?,
    @SerializedName(value = "viewCount")
    val viewCount : String?,
    @SerializedName(value = "likeCount")
    val likeCount : String?
) : ItemTypeParcel(ItemType.ITEM), Parcelable {
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    /**
     * Only the nine constructor fields go into the parcel. The item type is not written, because
     * on rebuild the primary constructor passes ItemType.ITEM to the superclass again.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(vodID)
        dest.writeString(epID)
        dest.writeString(imgCover)
        dest.writeString(title)
        dest.writeString(linkUrl)
        dest.writeString(webUrl)
        dest.writeString(type)
        dest.writeString(viewCount)
        dest.writeString(likeCount)
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<VodInfoItem> {
            override fun createFromParcel(source: Parcel): VodInfoItem {
                return VodInfoItem(source)
            }

            override fun newArray(size: Int): Array<VodInfoItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
