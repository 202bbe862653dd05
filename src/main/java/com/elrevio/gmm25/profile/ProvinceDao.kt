/*
 * Pairs a province id with its name. Gson decodes it, and it passes through Parcels, including as
 * the typed list inside ProfileResponseProviderDao.
 */
package com.elrevio.gmm25.profile

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ProvinceDao(

    @SerializedName("provinceId")
    val provinceId: String?,

    @SerializedName("provinceName")
    val provinceName: String?

    ): Parcelable {
    /**
     * Reads the two strings in the order writeToParcel writes them: id, then name.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(provinceId)
        dest.writeString(provinceName)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ProvinceDao> {
        override fun createFromParcel(parcel: Parcel): ProvinceDao {
            return ProvinceDao(parcel)
        }

        override fun newArray(size: Int): Array<ProvinceDao?> {
            return arrayOfNulls(size)
        }
    }
}
