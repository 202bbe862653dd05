/*
 * Gson envelope of a news search reply: numeric status, alert text and result summaries; the list
 * entries themselves may be null.
 */
package com.elrevio.gmm25.news.response

import com.elrevio.gmm25.news.model.NewsInfoDao
import com.google.gson.annotations.SerializedName

data class NewsSearchStatus(@SerializedName("status") var status: Int?,
                            @SerializedName("alert") var alert: String?,
                            @SerializedName("data") var data: ArrayList<NewsInfoDao?>?)
