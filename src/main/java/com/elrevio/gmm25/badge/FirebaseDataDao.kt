package com.elrevio.gmm25.badge

import android.os.Parcel
import android.os.Parcelable
import com.elrevio.gmm25.message.MessagesDao
import com.google.gson.annotations.SerializedName

data class FirebaseDataDao(
  @SerializedName("title") val title: String?,
  @SerializedName("body") val body: String?,
  @SerializedName("id") val id: String?,
  @SerializedName("page") val page: String?,
  @SerializedName("jsonUrl") val jsonUrl: String?,
  @SerializedName("messages") val messages: MessagesDao?
) : Parcelable {
  constructor(source: Parcel) : this(
    source.readString(),
    source.readString(),
    source.readString(),
    source.readString(),
    source.readString(),
    source.readParcelable<MessagesDao>(MessagesDao::class.java.classLoader)
  )

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeString(title)
    writeString(body)
    writeString(id)
    writeString(page)
    writeString(jsonUrl)
    writeParcelable(messages, 0)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<FirebaseDataDao> = object : Parcelable.Creator<FirebaseDataDao> {
      override fun createFromParcel(source: Parcel): FirebaseDataDao = FirebaseDataDao(source)
      override fun newArray(size: Int): Array<FirebaseDataDao?> = arrayOfNulls(size)
    }
  }
}
