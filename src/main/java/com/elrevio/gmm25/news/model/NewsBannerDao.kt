/*
 * Gson model of the news landing data: a banner list plus news grouped into tabs.
 */
package com.elrevio.gmm25.news.model

import com.elrevio.gmm25.banner.BannerDao
import com.google.gson.annotations.SerializedName

data class NewsBannerDao(@SerializedName("banners") var banners: ArrayList<BannerDao>?,
                         @SerializedName("newsAll") var newsAll: ArrayList<NewsTab>?)
