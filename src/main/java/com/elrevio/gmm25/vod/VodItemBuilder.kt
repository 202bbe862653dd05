/*
 * Turns the VodEpisodeDao stored in vodEpisode into rows for display. getVodItems yields a detail
 * row followed by a description row. getEpisodeItems and getHighlightItems return pages of
 * VodInfoItem rows for a count and a start index. hasEpisode and hasHighlight report whether an
 * index exists in each list. While vodEpisode is null, these return null, empty lists or false.
 */
package com.elrevio.gmm25.vod

import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.vod.item.VodDescriptionItem
import com.elrevio.gmm25.vod.item.VodEpisodeDetailItem
import com.elrevio.gmm25.vod.item.VodInfoItem
import com.google.gson.Gson

class VodItemBuilder()
{
    var vodEpisode: VodEpisodeDao? = null

    fun getEpisodeCover(): VodEpisodeCoverDao? {
        if (vodEpisode == null) return null
        val episodeDao = vodEpisode!!
        val eps =
            if (episodeDao.episode.isNullOrEmpty()) null else episodeDao.episode!![0]
        return VodEpisodeCoverDao(
            episodeDao.vodId,
            episodeDao.title,
            episodeDao.textTime,
            episodeDao.actorDetail,
            episodeDao.shortDetail,
            episodeDao.imgVertical,
            episodeDao.imgHorizontal,
            eps
        )
    }

    /**
     * Returns rows for the indexes from start up to, but not including, start + count that exist
     * in the episode list, skipping null entries; for example, with 5 episodes, count 3 and start
     * 3, it returns rows only for indexes 3 and 4.
     */
    fun getEpisodeItems(count: Int, start: Int): ArrayList<VodInfoItem> {
        val items = ArrayList<VodInfoItem>()
        val end = start + count
        for (position in start until end) {
            if (position < (vodEpisode?.episode?.size ?: 0)) {
                val e = vodEpisode?.episode?.get(position)
                if( e != null ) {
                    // Serialising the entry and decoding it as VodInfoItem makes a new object
                    // whose fields are matched by the serialized names of both classes.
                    val c = Gson().fromJson(Gson().toJson(e), VodInfoItem::class.java)
                    // The first episode uses its own item type
                    c.itemType = if(position==0) ItemType.ITEM_2 else ItemType.ITEM_3
                    items.add(c)
                }
            }
        }
        return items
    }

    fun getVodItems(): ArrayList<ItemTypeParcel> {
        val items = ArrayList<ItemTypeParcel>()
        if( vodEpisode != null ) {
            val vodEpisodeDetailItem =
                VodEpisodeDetailItem(
                    vodEpisode!!.vodId,
                    vodEpisode!!.title,
                    vodEpisode!!.label,
                    vodEpisode!!.textTime,
                    vodEpisode!!.actorDetail,
                    vodEpisode!!.shortDetail,
                    vodEpisode!!.imgVertical,
                    vodEpisode!!.imgHorizontal
                )
            vodEpisodeDetailItem.itemType = ItemType.ITEM_4
            items.add(vodEpisodeDetailItem)
            val vodDescriptionItem = VodDescriptionItem(vodEpisode!!.shortDetail)
            vodDescriptionItem.itemType = ItemType.ITEM_5
            items.add(vodDescriptionItem)
        }
        return items
    }

    fun hasHighlight( position: Int ): Boolean {
        // The size is checked for null before it is forced, so a null vodEpisode or a null list
        // gives false; otherwise the result is true when the list has more than position entries.
        return vodEpisode?.highlight?.size != null && vodEpisode?.highlight?.size!! > position
    }

    fun hasEpisode( position: Int ): Boolean {
        return vodEpisode?.episode?.size != null && vodEpisode?.episode?.size!! > position
    }

    /**
     * Pages the highlight list in the same way as getEpisodeItems, but builds each VodInfoItem
     * from the nine fields directly and marks every row ITEM_1.
     */
    fun getHighlightItems(count: Int, start: Int): ArrayList<VodInfoItem> {
        val items = ArrayList<VodInfoItem>()
        val end = start + count
        for (position in start until end) {
            try {
                if (position < (vodEpisode?.highlight?.size ?: 0)) {
                    val e = vodEpisode?.highlight?.get(position)
                    if (e != null) {
                        val c = VodInfoItem(
                            e.vodId, e.epId, e.imgCover, e.title, e.linkUrl, e.webUrl,
                            e.type, e.viewCount, e.likeCount
                        )
                        c.itemType = ItemType.ITEM_1
                        items.add(c)
                    }
                }
            } catch (e: IndexOutOfBoundsException) {
                // A negative index passes the size check, and get then throws for it; the loop
                // stops here, so a negative start returns an empty list instead of failing.
                break
            }
        }
        return items
    }
}
