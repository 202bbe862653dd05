/*
 * Wraps the related-news summaries from the JSON key newsRelease in one item tagged ItemType.ITEM.
 */
package com.elrevio.gmm25.news.item

import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.google.gson.annotations.SerializedName

data class NewsReleaseItem(@SerializedName("newsRelease") var newsRelease:ArrayList<NewsInfoDao>?):ItemTypeParcel(ItemType.ITEM)
