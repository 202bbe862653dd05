/*
 * Gson model of one video entry that also implements Parcelable, so it can be passed through
 * Android Parcels. The Parcel constructor, writeToParcel and CREATOR form one round trip: CREATOR
 * calls the constructor, which reads the fields back in the order writeToParcel wrote them.
 */
package com.elrevio.gmm25.vod2

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VodPlay(
    @SerializedName("vodID")
    val vodId: String?,

    @SerializedName("epID")
    val epId: String?,

    @SerializedName("imgCover")
    val imgCover: String?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("type")
    val type: String?,

    @SerializedName("linkUrl")
    val linkUrl: String?,

    @SerializedName("viewCount")
    val viewCount: String?,

    @SerializedName("likeCount")
    var likeCount: String?,

    @SerializedName("likeStatus")
    var likeStatus: Boolean?,

    @SerializedName("commentCount")
    val commentCount: String?,

    @SerializedName("shareUrl")
    val shareUrl: String?,

    @SerializedName("statusActive")
    var statusActive: Boolean?

) : Parcelable {

    /**
     * Reads must match writeToParcel one to one: eight strings, a Boolean, two strings, then a
     * Boolean. Moving or adding a field on only one side shifts every later value.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readString(),
        source.readString(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(vodId)
        writeString(epId)
        writeString(imgCover)
        writeString(title)
        writeString(type)
        writeString(linkUrl)
        writeString(viewCount)
        writeString(likeCount)
        // Booleans go through writeValue rather than a primitive write, so a null flag survives
        // and readValue returns it as null.
        writeValue(likeStatus)
        writeString(commentCount)
        writeString(shareUrl)
        writeValue(statusActive)
    }

    override fun toString(): String {
        return "VodPlayDao(" +
                "vodID=$vodId, " +
                "epID=$epId, " +
                "imgCover=$imgCover, " +
                "title=$title, " +
                "type=$type, " +
                "linkUrl=$linkUrl, " +
                "viewCount=$viewCount, " +
                "likeCount=$likeCount, " +
                "likeStatus=$likeStatus, " +
                "commentCount=$commentCount, " +
                "shareUrl=$shareUrl, " +
                "statusActive=$statusActive)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VodPlay> = object : Parcelable.Creator<VodPlay> {
            override fun createFromParcel(source: Parcel): VodPlay = VodPlay(source)
            // newArray only allocates; every slot starts null.
            override fun newArray(size: Int): Array<VodPlay?> = arrayOfNulls(size)
        }
    }

}
