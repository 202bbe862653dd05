/*
 * Gson-mapped block of article body: content type, text and font size, each a nullable string.
 */
package com.elrevio.gmm25.news.dao

import com.google.gson.annotations.SerializedName

data class NewsDetailDao(@SerializedName("typeContent") var typeContent:String?, @SerializedName("text") var text:String?, @SerializedName("fontSize") var fontSize:String?)
