package com.elrevio.gmm25.news.item

import android.os.Parcel
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.google.gson.annotations.SerializedName

data class NewsDetailItem(@SerializedName("typeContent") var typeContent:String?, @SerializedName("text") var text:String?, @SerializedName("fontSize") var fontSize:String?):ItemTypeParcel(null as Parcel?) {

    // Empty instance with all fields unset: items made through JSON get a type this way
    constructor() : this(null, null, null)
}
