/*
 * Gson model of one news tab: its id, display name and news summaries.
 */
package com.elrevio.gmm25.news.model

import com.google.gson.annotations.SerializedName

data class NewsTab(@SerializedName("tabId") var tabId:String?, @SerializedName("tabName") var tabName:String?,
                   @SerializedName("tabData") var tabData:ArrayList<NewsInfoDao>?)
