/*
 * Holds the summary of one news entry, filled from JSON by Gson and passed between Android
 * components as a Parcelable. Its seven nullable strings go into and come out of a Parcel in one
 * fixed order, through writeToParcel on the way out and through the secondary constructor, called
 * by CREATOR, on the way back.
 */
package com.elrevio.gmm25.news.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NewsInfoDao(@SerializedName("id") var id: String?,
                       @SerializedName("title") var title: String?,
                       @SerializedName("imgCover") var imgCover: String?,
                       @SerializedName("description") var description: String?,
                       @SerializedName("type") var type: String?,
                       @SerializedName("jsonUrl") var jsonUrl: String?,
                       @SerializedName("shareUrl") var shareUrl: String?):Parcelable{
    /**
     * Reads fields in the same order writeToParcel writes them; reordering either side would shift
     * values, for example putting the title into imgCover.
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

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(title)
        writeString(imgCover)
        writeString(description)
        writeString(type)
        writeString(jsonUrl)
        writeString(shareUrl)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewsInfoDao> = object : Parcelable.Creator<NewsInfoDao> {
            override fun createFromParcel(source: Parcel): NewsInfoDao = NewsInfoDao(source)
            override fun newArray(size: Int): Array<NewsInfoDao?> = arrayOfNulls(size)
        }
    }
}
