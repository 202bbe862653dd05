package com.elrevio.gmm25.ad

import com.google.gson.annotations.SerializedName

data class AdDao(
  @SerializedName("id") val id: String?,
  @SerializedName("title") val title: String?,
  @SerializedName("imgCover") val imgCover: String?,
  @SerializedName("imgCoverWidth") val imgCoverWidth: Int?,
  @SerializedName("imgCoverHeight") val imgCoverHeight: Int?,
  @SerializedName("text") val text: String?,
  @SerializedName("linkUrl") val linkUrl: String?,
  @SerializedName("textButton") val textButton: String?,
  @SerializedName("nextAds") val nextAds: Boolean?,
  @SerializedName("timeAds") val timeAds: Int?,
  @SerializedName("page") val page: String?,
  @SerializedName("timeButtonClose") val timeButtonClose: Int?,
  @SerializedName("type") val type: String?
)
