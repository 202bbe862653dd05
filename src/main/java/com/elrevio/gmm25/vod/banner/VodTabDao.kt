/*
 * Describes one VOD tab from JSON and makes it Parcelable, writing and reading its three strings
 * in one fixed order.
 */
package com.elrevio.gmm25.vod.banner

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VodTabDao(
    @SerializedName("tabID")
    val tabID: String?,
    @SerializedName("tabName")
    val tabName: String?,
    @SerializedName("jsonUrl")
    val jsonUrl: String?
) : Parcelable {
    /**
     * Must read in the same order writeToParcel writes, or values land in the wrong fields.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(tabID)
        writeString(tabName)
        writeString(jsonUrl)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<VodTabDao> = object : Parcelable.Creator<VodTabDao> {
            override fun createFromParcel(source: Parcel): VodTabDao = VodTabDao(source)
            override fun newArray(size: Int): Array<VodTabDao?> = arrayOfNulls(size)
        }
    }
}
