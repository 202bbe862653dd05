/*
 * Adapter for the home feed list. Each row's view type is its itemType ordinal, which picks a
 * header, rerun-list or news view built in code. Callbacks set through setCallbacks are handed to
 * views at bind time. A shared view pool, plus the last scroll position and offset, lets rerun
 * lists reuse item views and restore their scroll when rebound.
 */
package com.elrevio.gmm25.ui.home.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.feed.item.NewsItem
import com.elrevio.gmm25.feed.item.VodRerunItem
import com.elrevio.gmm25.template.TemplateView
import com.elrevio.gmm25.ui.home.view.HomeHeaderView
import com.elrevio.gmm25.ui.home.view.HomeNewsView
import com.elrevio.gmm25.ui.home.view.HomeVodListView

class HomeAdapter : RecyclerView.Adapter<HomeAdapter.ViewHolder>() {
    private var items = ArrayList<ItemTypeParcel>()
    private var moreAction: (() -> Unit)? = null
    private var onVideoClick: ((VodRerunItem) -> Unit)? = null
    private var onNewsClick: ((NewsItem) -> Unit)? = null

    /**
     * One pool shared by every rerun-list row, so their inner item views can be reused across
     * rows.
     */
    private val viewPool = RecyclerView.RecycledViewPool()
    /**
     * One saved position and offset serve all rerun lists; onViewRecycled writes them and the next
     * bind reads them.
     */
    private var lastPosition: Int = 0
    private var lastOffset: Int = 0

    /**
     * Returns the ordinal of itemType; onCreateViewHolder and onBindViewHolder map it back through
     * ItemType.values().
     */
    override fun getItemViewType(position: Int) = items[position].itemType.ordinal
    override fun getItemCount() = items.size

    /**
     * If a view is not the class its type expects, the safe cast skips it and the row stays
     * unbound.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        val item = items[position]
        val dataType = ItemType.values().firstOrNull { t -> t.ordinal == getItemViewType(position) }

        dataType?.let {
            when (it) {
                // Both header types use HomeHeaderView and share the more callback.
                ItemType.ITEM_1 -> (holder.itemView as? HomeHeaderView)?.bindHeader(
                    item,
                    moreAction
                )
                ItemType.ITEM_2 -> (holder.itemView as? HomeHeaderView)?.bindHeader(
                    item,
                    moreAction)
                ItemType.ITEM_3 -> (holder.itemView as? HomeVodListView)?.bindVodList(
                    item, viewPool, lastPosition, lastOffset, onVideoClick
                )
                ItemType.ITEM_4 -> (holder.itemView as? HomeNewsView)?.bindNews(item, onNewsClick)
                else -> {}
            }
        }
    }

    /**
     * Unknown types fall back to TemplateView, so every view type gets a holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val dataType = ItemType.values().firstOrNull { it.ordinal == viewType }

        dataType?.let {
            return when (it) {
                ItemType.ITEM_1,
                ItemType.ITEM_2 -> ViewHolder(HomeHeaderView(parent.context))
                ItemType.ITEM_3 -> ViewHolder(HomeVodListView(parent.context))
                ItemType.ITEM_4 -> ViewHolder(HomeNewsView(parent.context))
                else -> ViewHolder(TemplateView(parent.context))
            }
        }

        return ViewHolder(TemplateView(parent.context))
    }

    /**
     * Callbacks are read when a row binds, so rows already bound keep the earlier ones until they
     * are rebound.
     */
    fun setCallbacks(onMore: (() -> Unit)?, onVideo: ((VodRerunItem) -> Unit)?, onNews: ((NewsItem) -> Unit)?) {
        moreAction = onMore
        onVideoClick = onVideo
        onNewsClick = onNews
    }

    fun setActions(onMore: (() -> Unit)?, onVideo: ((VodRerunItem) -> Unit)?, onNews: ((NewsItem) -> Unit)?) =
        setCallbacks(onMore, onVideo, onNews)

    /**
     * Keeps the passed list itself rather than a copy, and rebinds every row.
     */
    fun setItems(it: ArrayList<ItemTypeParcel>) {
        items = it
        notifyDataSetChanged()
    }

    /**
     * Saves a rerun list's scroll state as it leaves the screen, so the next bind of a rerun row
     * restores it.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        val view = holder.itemView

        (view as? HomeVodListView)?.let {
            lastPosition = it.lastPosition
            lastOffset = it.offset
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
