/*
 * Response wrapper that pairs a status code and alert text with one AdHomeDao payload.
 */
package com.elrevio.gmm25.adhome

import com.google.gson.annotations.SerializedName

data class AdHomeStatusDao(
    @SerializedName("status")   val status: Int?,
    @SerializedName("alert")   val alert: String?,
    @SerializedName("data")   val data: AdHomeDao?
)
