/*
 * Bundles a profile, its province list and the provider request into one Parcelable, so all three
 * travel together through a Parcel.
 */
package com.elrevio.gmm25.profile

import android.os.Parcel
import android.os.Parcelable

data class ProfileResponseProviderDao(
    val profile: ProfileInfoDao?, val provinceData: ArrayList<ProvinceDao>?, val provider: ProfileProviderDao?
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes: profile, province list, provider. readParcelable
     * needs a class loader to find each nested type, and a null entry comes back as null.
     */
    constructor(source: Parcel) : this(
    source.readParcelable(ProfileInfoDao::class.java.classLoader),
    source.createTypedArrayList(ProvinceDao.CREATOR),
    source.readParcelable(ProfileProviderDao::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(profile, 0)
        // writeTypedList leaves out class names, so the read side must name ProvinceDao.CREATOR. A
        // null list is read back as null.
        dest.writeTypedList(provinceData)
        dest.writeParcelable(provider, 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ProfileResponseProviderDao> {
        override fun createFromParcel(parcel: Parcel): ProfileResponseProviderDao {
            return parseFromParcel(parcel)
        }

        private fun parseFromParcel(source: Parcel): ProfileResponseProviderDao{
            return ProfileResponseProviderDao(source)
        }

        private fun createArray(size: Int): Array<ProfileResponseProviderDao?> {
            return arrayOfNulls(size)
        }

        override fun newArray(size: Int): Array<ProfileResponseProviderDao?> {
            return createArray(size)
        }
    }
}
