package com.elrevio.gmm25.itemtype

import android.os.Parcel
import android.os.Parcelable

open class ItemTypeParcel(@Transient var itemType: ItemType) : Parcelable {
  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ItemTypeParcel> = object : Parcelable.Creator<ItemTypeParcel> {
      override fun createFromParcel(source: Parcel): ItemTypeParcel = ItemTypeParcel(source)
      override fun newArray(size: Int): Array<ItemTypeParcel?> = arrayOfNulls(size)
    }
  }

  constructor(source: Parcel?) : this(if (source == null) ItemType.ITEM else ItemType.values()[source.readInt()])

  @JvmName("updateItemType")
  fun setItemType(value: ItemType) {
    itemType = value
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(itemType.ordinal)
  }

  override fun describeContents(): Int {
    return 0
  }
}
