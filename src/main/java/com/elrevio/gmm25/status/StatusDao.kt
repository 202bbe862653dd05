/*
 * Gson model of a bare response carrying a status code and alert text.
 */
package com.elrevio.gmm25.status

import com.google.gson.annotations.SerializedName

data class StatusDao(
    @SerializedName("status") val status: Int?,
    @SerializedName("alert")   val alert: String?
)
