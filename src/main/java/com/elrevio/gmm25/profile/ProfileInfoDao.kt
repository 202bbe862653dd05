/*
 * Holds a user profile that Gson decodes from the JSON keys named in the annotations, and flattens
 * it into an Android Parcel so it can pass between components. writeToParcel writes the thirteen
 * strings in constructor order, and CREATOR reads them back by position in that same order, so the
 * two lists must change together. Every field is nullable, so a missing JSON key, or a null
 * written to the parcel, comes back as null.
 */
package com.elrevio.gmm25.profile

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ProfileInfoDao(

    @SerializedName("token")
    val token: String?,

    @SerializedName("firstName")
    val firstName: String?,

    @SerializedName("lastName")
    val lastName: String?,

    @SerializedName("profileImg")
    val profileImg: String?,

    @SerializedName("email")
    val email: String?,

    @SerializedName("mobile")
    val mobile: String?,

    @SerializedName("birthdate")
    val birthdate: String?,

    @SerializedName("gender")
    val gender: String?,

    @SerializedName("address")
    val address: String?,

    @SerializedName("facebook")
    val facebook: String?,

    @SerializedName("provinceID")
    val provinceID: String?,

    @SerializedName("provinceName")
    val provinceName: String?,

    @SerializedName("chatRooms")
    val chatRooms: String?

) : Parcelable{
    /**
     * Alias for provinceID spelled with a lowercase d, the same spelling that ProvinceDao and
     * ProfileUpdateDao use.
     */
    val provinceId: String?
        get() = provinceID

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of the fields here is the parcel's format: adding a field in the middle shifts
     * every later read in parseFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(profileImg)
        parcel.writeString(email)
        parcel.writeString(mobile)
        parcel.writeString(birthdate)
        parcel.writeString(gender)
        parcel.writeString(address)
        parcel.writeString(facebook)
        parcel.writeString(provinceID)
        parcel.writeString(provinceName)
        parcel.writeString(chatRooms)
    }

    companion object CREATOR : Parcelable.Creator<ProfileInfoDao> {

        private fun parseFromParcel(source: Parcel): ProfileInfoDao{

            // Arguments are positional, so the nth readString fills the nth constructor parameter,
            // matching the writes in writeToParcel.
            return ProfileInfoDao(
                source.readString(), source.readString(), source.readString(),
                source.readString(), source.readString(), source.readString(),
                source.readString(), source.readString(), source.readString(),
                source.readString(),  source.readString(), source.readString(),
                source.readString()
            )

        }

        override fun createFromParcel(parcel: Parcel): ProfileInfoDao {
            return parseFromParcel(parcel)
        }

        private fun createArray(size: Int): Array<ProfileInfoDao?> {
            return arrayOfNulls(size)
        }

        override fun newArray(size: Int): Array<ProfileInfoDao?> {
            return createArray(size)
        }
    }
}
