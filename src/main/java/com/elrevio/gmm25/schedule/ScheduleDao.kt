/*
 * Gson-mapped schedule entry that is also Parcelable, so it can be carried in Android Intents or
 * Bundles. The Parcel constructor and writeToParcel must keep the same field order, and CREATOR
 * links the constructor to the framework.
 */
package com.elrevio.gmm25.schedule

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * isActive is the only var, and its false default applies only when Kotlin callers leave it out.
 */
data class ScheduleDao(@SerializedName("id") val id : String?,
                                      @SerializedName("title")   val title: String?,
                                      @SerializedName("description")   val description: String?,
                                      @SerializedName("textTime")   val textTime: String?,
                                      @SerializedName("day")   val day: Int?,
                                      @SerializedName("floatTime")   val floatTime: Float?,
                                      @SerializedName("floatTimeEnd")   val floatTimeEnd: Float?,
                                      @SerializedName("imgCover")   val imgCover: String?,
                                      @SerializedName("isActive") var isActive : Boolean? = false) : Parcelable{
    /**
     * Reads four strings, then day, floatTime and floatTimeEnd, then imgCover and isActive,
     * mirroring writeToParcel; reordering either side shifts every later value.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Float::class.java.classLoader) as Float?,
        source.readValue(Float::class.java.classLoader) as Float?,
        source.readString(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?
    )

    /**
     * writeValue keeps null numbers and a null flag distinct from zero or false after the round
     * trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(title)
        writeString(description)
        writeString(textTime)
        writeValue(day)
        writeValue(floatTime)
        writeValue(floatTimeEnd)
        writeString(imgCover)
        writeValue(isActive)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScheduleDao> = object : Parcelable.Creator<ScheduleDao> {
            override fun createFromParcel(source: Parcel): ScheduleDao = ScheduleDao(source)
            override fun newArray(size: Int): Array<ScheduleDao?> = arrayOfNulls(size)
        }
    }

}
