/*
 * Models one news entry that Gson fills from JSON, each field read from the key in its
 * SerializedName annotation. The no-argument constructor gives Gson an all-null instance to fill,
 * so keys absent from the JSON leave their fields null.
 */
package com.elrevio.gmm25.feed.item

import android.os.Parcel
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.google.gson.annotations.SerializedName

/**
 * The null is cast to Parcel? so that the superclass constructor taking a Parcel is chosen, not
 * the one taking an ItemType.
 */
data class NewsItem(
    @SerializedName("id")
    val id: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("imgCover")
    val imgCover: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("jsonUrl")
    val jsonUrl: String?,
    @SerializedName("shareUrl")
    private val shareUrl: String?
): ItemTypeParcel(null as Parcel?) {

    // Empty instance with all fields unset
    protected constructor() : this(null, null, null, null, null, null, null)
}
