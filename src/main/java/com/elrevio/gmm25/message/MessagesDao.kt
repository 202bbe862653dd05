/*
 * Holds one message parsed by Gson and makes it Parcelable so it can be written to a Parcel and
 * rebuilt. The Parcel constructor, writeToParcel and CREATOR work as one round trip over seven
 * strings. Only text is public; the other fields are private.
 */
package com.elrevio.gmm25.message

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MessagesDao(
    @SerializedName("messagesFrom")
    private val messagesFrom: String?,
    @SerializedName("profileName")
    private val profileName: String?,
    @SerializedName("profileImg")
    private val profileImg: String?,
    @SerializedName("type")
    private val type: String?,
    @SerializedName("vodPoster")
    private val vodPoster: String?,
    @SerializedName("text")
    val text: String?,
    @SerializedName("time")
    private val time: String?
): Parcelable {

    /**
     * Reads the seven strings in exactly the order writeToParcel writes them. Reordering either
     * side would put values into the wrong fields.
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
        writeString(messagesFrom)
        writeString(profileName)
        writeString(profileImg)
        writeString(type)
        writeString(vodPoster)
        writeString(text)
        writeString(time)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessagesDao> = object : Parcelable.Creator<MessagesDao> {
            override fun createFromParcel(source: Parcel): MessagesDao = MessagesDao(source)
            override fun newArray(size: Int): Array<MessagesDao?> = arrayOfNulls(size)
        }
    }
}
