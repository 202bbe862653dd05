/*
 * Represents one notification as a list item that Gson fills from JSON by the SerializedName keys.
 * Equality, hashing and the text form all use the same eight fields.
 */
package com.elrevio.gmm25.notification

import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.google.gson.annotations.SerializedName

/**
 * The protected no-argument constructor leaves every field null. Gson can still create instances
 * and set the fields reflectively, and that is how the read-only vals get their values.
 */
class NotificationItem protected constructor() : ItemTypeParcel(null) {

    @SerializedName("id")
    val id: String? = null

    @SerializedName(
        "imgCover"
    )
    val imgCover: String? = null

    @SerializedName("title")
    val title: String? = null

    @SerializedName("descriptions")
    val descriptions: String? = null

    @SerializedName("addedText")
    val addedText: String? = null

    @SerializedName("page")
    val page: String? = null

    @SerializedName(
        "jsonUrl"
    )
    val jsonUrl: String? = null

    /**
     * The only mutable field. Because equals and hashCode include it, changing it while the item
     * is a key in a hash-based set or map stops lookups from finding it.
     */
    @SerializedName("statusRead")
    var statusRead: Boolean? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotificationItem) return false
        return id == other.id && imgCover == other.imgCover && title == other.title && descriptions == other.descriptions && addedText == other.addedText && page == other.page && jsonUrl == other.jsonUrl && statusRead == other.statusRead
    }

    /**
     * Folds each field's hash in with the multiplier 31, counting null as 0. For example, with
     * only statusRead set to true the result is Boolean true's hash, 1231.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (imgCover?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (descriptions?.hashCode() ?: 0)
        result = 31 * result + (addedText?.hashCode() ?: 0)
        result = 31 * result + (page?.hashCode() ?: 0)
        result = 31 * result + (jsonUrl?.hashCode() ?: 0)
        result = 31 * result + (statusRead?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NotificationItem(id=$id, imgCover=$imgCover, title=$title, descriptions=$descriptions, addedText=$addedText, page=$page, jsonUrl=$jsonUrl, statusRead=$statusRead)"
    }
}
