/*
 * Gson target holding banners and VOD tabs; a list stays null when its JSON key is missing.
 */
package com.elrevio.gmm25.vod.banner

import com.elrevio.gmm25.banner.BannerDao
import com.google.gson.annotations.SerializedName

data class VodBannerDao(
    @SerializedName("banners")
    val banners: ArrayList<BannerDao>?,
    @SerializedName("vodAll")
    val vodAll: ArrayList<VodTabDao>?
)
