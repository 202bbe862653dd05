/*
 * Shows a mixed news list by turning each ItemTypeParcel's itemType ordinal into the view type and
 * back through Enums.fromOrdinal, so creation and binding pick the same view class. Release-list
 * rows (ITEM_5) get one shared RecycledViewPool, the click listener, and the scroll position that
 * onViewRecycled saved from the last recycled release list. Other types get a TemplateView that is
 * never bound.
 */
package com.elrevio.gmm25.ui.news.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.template.TemplateView
import com.elrevio.gmm25.ui.news.view.NewsImageView
import com.elrevio.gmm25.ui.news.view.NewsReleaseListView
import com.elrevio.gmm25.ui.news.view.NewsTextBigView
import com.elrevio.gmm25.ui.news.view.NewsTextMiddleView
import com.elrevio.gmm25.ui.news.view.SmallNewsView
import com.elrevio.gmm25.util.Enums

class MultiTypeNewsAdapter : RecyclerView.Adapter<MultiTypeNewsAdapter.MultiTypeHolder>() {

    var items: ArrayList<ItemTypeParcel> = ArrayList()
    private var itemClickListener: ((NewsInfoDao) -> Unit)? = null
    private val viewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()
    /**
     * One pair serves every ITEM_5 row: with two release lists, a newly bound one starts where the
     * last recycled one stopped, and before any recycling both values are 0.
     */
    private var lastPosition: Int = 0
    private var lastOffset: Int = 0

    class MultiTypeHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Remembers the scroll state of the release list so it can be restored on rebind
    override fun onViewRecycled(holder: MultiTypeHolder) {
        super.onViewRecycled(holder)
        (holder.itemView as? NewsReleaseListView)?.let {
            lastPosition = it.lastPosition
            lastOffset = it.offset
        }
    }

    override fun getItemViewType(position: Int): Int {
        // View types are enum ordinals, so they follow the declaration order of ItemType.
        return items[position].itemType.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiTypeHolder {
        return when (Enums.fromOrdinal<ItemType>(viewType)) {
            ItemType.ITEM_1 -> MultiTypeHolder(NewsTextBigView(parent.context))
            ItemType.ITEM_2 -> MultiTypeHolder(NewsTextMiddleView(parent.context))
            ItemType.ITEM_3 -> MultiTypeHolder(SmallNewsView(parent.context))
            ItemType.ITEM_4 -> MultiTypeHolder(NewsImageView(parent.context))
            ItemType.ITEM_5 -> MultiTypeHolder(NewsReleaseListView(parent.context))
            else -> MultiTypeHolder(TemplateView(parent.context))
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MultiTypeHolder, position: Int) {
        val item = items[position]
        // Reads the type again from the position. A view of the wrong class is skipped by as?
        // rather than throwing.
        when (Enums.fromOrdinal<ItemType>(getItemViewType(position))) {
            ItemType.ITEM_1 -> (holder.itemView as? NewsTextBigView)?.setupView(item)
            ItemType.ITEM_2 -> (holder.itemView as? NewsTextMiddleView)?.setupView(item)
            ItemType.ITEM_3 -> (holder.itemView as? SmallNewsView)?.setupView(item)
            ItemType.ITEM_4 -> (holder.itemView as? NewsImageView)?.setupView(item)
            // Giving the same viewPool to every release list lets their inner lists share recycled
            // views.
            ItemType.ITEM_5 -> (holder.itemView as? NewsReleaseListView)?.bind(
                item,
                viewPool,
                lastPosition,
                lastOffset,
                itemClickListener
            )
            else -> { }
        }
    }

    fun setOnItemClickListener(itemClickListener: ((NewsInfoDao) -> Unit)?) {
        this.itemClickListener = itemClickListener
    }

}
