/*
 * Gson model of one article: share link, id, ordered body blocks and related news summaries, each
 * nullable.
 */
package com.elrevio.gmm25.news.dao

import com.elrevio.gmm25.news.model.NewsInfoDao
import com.google.gson.annotations.SerializedName

data class NewsDetailReleaseDao(@SerializedName("shareUrl") var shareUrl:String?, @SerializedName("newsID") var newsID:String?,
                                @SerializedName("contents") var contents:ArrayList<NewsDetailDao>?,
                                @SerializedName("newsRelease") var newsRelease:ArrayList<NewsInfoDao>?)
