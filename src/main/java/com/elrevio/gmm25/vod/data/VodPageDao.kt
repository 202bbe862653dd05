/*
 * One page of a paged VOD listing parsed from JSON, holding the page number, whether more pages
 * follow, a URL and its VodDao entries.
 */
package com.elrevio.gmm25.vod.data

import com.google.gson.annotations.SerializedName

data class VodPageDao (
    @SerializedName(value = "page")
    val page : Int?,
    @SerializedName(value = "nextPage")
    val nextPage : Boolean?,
    @SerializedName(value = "jsonUrl")
    val jsonUrl : String?,
    @SerializedName(value = "data")
    val data : ArrayList<VodDao>?
)
