/*
 * A comment row that is also an ItemTypeParcel, built through a protected no-argument constructor
 * that passes the superclass a null Parcel. Its four read-only strings use the same JSON keys as
 * CommentDao, without commentCount. equals and hashCode use only these four fields and never call
 * the superclass versions.
 */
package com.elrevio.gmm25.comment

import android.os.Parcel
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.google.gson.annotations.SerializedName

/**
 * The vals start as null and are never assigned here, so any content has to be written by
 * reflection, as Gson does when decoding.
 */
class CommentItem protected constructor() : ItemTypeParcel(null as Parcel?) {

    @SerializedName("profileName")
    val profileName: String? = null
    @SerializedName("profileImg")
    val profileImg: String? = null
    @SerializedName("text")
    val text: String? = null
    @SerializedName("time")
    val time: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommentItem) return false

        if (profileName != other.profileName) return false
        if (profileImg != other.profileImg) return false
        if (text != other.text) return false
        return time == other.time
    }

    override fun hashCode(): Int {
        var result = profileName?.hashCode() ?: 0
        result = 31 * result + (profileImg?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (time?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CommentItem(profileName=$profileName, profileImg=$profileImg, text=$text, time=$time)"
    }


}
