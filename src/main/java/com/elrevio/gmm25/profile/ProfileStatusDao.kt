/*
 * Models the server reply to a profile request: status code, validation flag, profile, provinces
 * and alert text, each nullable.
 */
package com.elrevio.gmm25.profile

import com.google.gson.annotations.SerializedName

data class ProfileStatusDao (

    @SerializedName("status")
    val status: Int?,

    @SerializedName("formValidate")
    val formValidate: Boolean?,

    @SerializedName("profile")
    val profile: ProfileInfoDao?,

    @SerializedName("provinceData")
    val provinceData: ArrayList<ProvinceDao>?,

    @SerializedName("alert")
    val alert: String?

    )
