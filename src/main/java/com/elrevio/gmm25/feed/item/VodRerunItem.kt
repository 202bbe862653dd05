/*
 * Models one VOD rerun entry parsed by Gson from keys such as vodID and epID. Fields stay
 * nullable, and the protected empty constructor lets Gson start from all nulls.
 */
package com.elrevio.gmm25.feed.item

import android.os.Parcel
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.google.gson.annotations.SerializedName

/**
 * vodId is private, so only code inside this class can read it. The superclass gets a null Parcel,
 * not an item type.
 */
data class VodRerunItem(
    @SerializedName("vodID")
    private val vodId: String?,
    @SerializedName("epID")
    val epId: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("imgCover")
    val imgCover: String?,
    @SerializedName("viewText")
    val viewText: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("jsonUrl")
    val jsonUrl: String?
): ItemTypeParcel(null as Parcel?) {

    // Empty instance with all fields unset
    protected constructor() : this(null, null, null, null, null, null, null)
}
