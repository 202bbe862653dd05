package com.elrevio.gmm25.ad

import com.google.gson.annotations.SerializedName

data class AdStatusDao(
  @SerializedName("status") val status: Int?,
  @SerializedName("alert") val alert: String?,
  @SerializedName("data") val data: AdDao?
)
