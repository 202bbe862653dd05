/*
 * Holds one video-on-demand entry that Gson fills from the JSON keys named on each field, and lets
 * it be passed between Android components as a Parcelable. The Parcel constructor reads seven
 * strings in exactly the order writeToParcel writes them, and CREATOR is how the platform rebuilds
 * instances, so both lists must change together.
 */
package com.elrevio.gmm25.vod.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VodDao (
    @SerializedName(value = "vodID")
    val vodID : String?,
    @SerializedName(value = "epID")
    val epID : String?,
    @SerializedName(value = "title")
    val title : String?,
    @SerializedName(value = "imgCover")
    val imgCover : String?,
    @SerializedName(value = "viewText")
    val viewText : String?,
    @SerializedName(value = "type")
    val type : String?,
    @SerializedName(value = "jsonUrl")
    val jsonUrl : String?
) : Parcelable {
    /**
     * Reading is by position only, so swapping two reads would, for example, put the title into
     * epID.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(vodID)
        dest.writeString(epID)
        dest.writeString(title)
        dest.writeString(imgCover)
        dest.writeString(viewText)
        dest.writeString(type)
        dest.writeString(jsonUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<VodDao> {
            override fun createFromParcel(source: Parcel): VodDao {
                return VodDao(source)
            }

            override fun newArray(size: Int): Array<VodDao?> {
                return arrayOfNulls(size)
            }
        }
    }
}
