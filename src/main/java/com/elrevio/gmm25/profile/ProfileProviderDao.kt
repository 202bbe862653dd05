/*
 * Carries a sign-in request built from an external account, with ids and images for several
 * providers, and passes it through a Parcel. All fields are non-null strings. writeToParcel writes
 * them in constructor order, and CREATOR reads them back in that same order.
 */
package com.elrevio.gmm25.profile

import android.os.Parcel
import android.os.Parcelable

data class ProfileProviderDao(
    val action: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val signInType: String,
    val facebookID: String,
    val gmailID: String,
    val gmaiProfileImg: String,
    val huaweiID: String,
    val huaweiProfileImg: String,
    val huaweiToken: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(action)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(email)
        parcel.writeString(signInType)
        parcel.writeString(facebookID)
        parcel.writeString(gmailID)
        parcel.writeString(gmaiProfileImg)
        parcel.writeString(huaweiID)
        parcel.writeString(huaweiProfileImg)
        parcel.writeString(huaweiToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProfileProviderDao> {
        /**
         * Each !! turns a null read into a NullPointerException. The constructor never takes null,
         * so a parcel from writeToParcel holds only non-null strings, but a parcel written with a
         * different layout can fail here.
         */
        override fun createFromParcel(parcel: Parcel): ProfileProviderDao {
            return ProfileProviderDao(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ProfileProviderDao?> {
            return arrayOfNulls(size)
        }
    }
}
