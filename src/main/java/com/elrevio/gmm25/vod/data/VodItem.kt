/*
 * Holds four VOD fields that have private setters, so their values can only come from Gson
 * deserialization and never from callers. The class passes a null Parcel to ItemTypeParcel, and it
 * writes equality, hashing and text form by hand over the same four fields, so it compares like a
 * data class.
 */
package com.elrevio.gmm25.vod.data

import android.os.Parcel
import com.google.gson.annotations.SerializedName
import com.elrevio.gmm25.itemtype.ItemTypeParcel

/**
 * IMPORTANT
 * CAN'T new Item for more than data class
 */
class VodItem protected constructor(): ItemTypeParcel(null as Parcel?) {
    @SerializedName("vodID") var vodID: String? = null
        private set

    @SerializedName("imgCover") var imgCover: String? = null
        private set

    @SerializedName("title") var title: String? = null
        private set

    @SerializedName("jsonUrl") var jsonUrl: String? = null
        private set

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other is VodItem ->
            vodID == other.vodID &&
            imgCover == other.imgCover &&
            title == other.title &&
            jsonUrl == other.jsonUrl
        else -> false
    }

    /**
     * Folds the four hashes together with multiplier 31, counting null as 0, so objects that
     * equals accepts also share a hash.
     */
    override fun hashCode(): Int =
        (((vodID?.hashCode() ?: 0) * 31 +
                (imgCover?.hashCode() ?: 0)) * 31 +
                (title?.hashCode() ?: 0)) * 31 +
                (jsonUrl?.hashCode() ?: 0)

    override fun toString(): String {
        return "VodItem(vodID=$vodID, imgCover=$imgCover, title=$title, jsonUrl=$jsonUrl)"
    }
}
