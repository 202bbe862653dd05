/*
 * Shows the rows of one VOD page: tab items as VodTabView cards, plus a ProgressView row, chosen
 * per row from the ItemType of its ItemTypeParcel. getItemViewType returns the type's ordinal, and
 * both onCreateViewHolder and onBindViewHolder map that ordinal back to the enum constant. Only
 * ITEM rows are bound, with the parcel and the click listener that takes a VodItem.
 */
package com.elrevio.gmm25.ui.vod.adapter

import android.view.View
import android.view.ViewGroup
import com.elrevio.gmm25.vod.data.VodItem
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.template.TemplateView
import com.elrevio.gmm25.ui.progress.ProgressView
import com.elrevio.gmm25.ui.vod.cards.VodTabView

class VodPageAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<VodPageAdapter.VodSimpleViewHolder>() {

    /**
     * Filled by the caller. Each index must stay valid for getItemViewType and onBindViewHolder,
     * so changes need a notify call on the adapter.
     */
    var items: ArrayList<ItemTypeParcel> = ArrayList()
    private var itemClickListener: ((VodItem) -> Unit)? = null

    class VodSimpleViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VodSimpleViewHolder {
        // the view type is the ordinal of the item's ItemType
        val type = ItemType::class.java.enumConstants.firstOrNull { it.ordinal == viewType }
        // Ordinals with no matching constant give null and get a TemplateView.
        when (type) {
            ItemType.ITEM -> {
                return VodSimpleViewHolder(VodTabView(parent.context))
            }
            ItemType.PROGRESS -> {
                return VodSimpleViewHolder(ProgressView(parent.context))
            }
            else -> {
                return VodSimpleViewHolder(TemplateView(parent.context))
            }
        }
    }

    override fun onBindViewHolder(holder: VodSimpleViewHolder, position: Int) {
        val context = holder.itemView.context
        val item = items[position]
        val type = ItemType::class.java.enumConstants.firstOrNull { it.ordinal == getItemViewType(position) }
        when (type) {
            ItemType.ITEM -> {
                val view = holder.itemView
                if (view is VodTabView)
                    view.bind(item, itemClickListener)
            }
            else -> {}
        }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].itemType.ordinal
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The listener is read at bind time, so set it before items are bound.
     */
    fun setOnItemClickListener(onItemClickListener: (VodItem) -> Unit) {
        itemClickListener = onItemClickListener
    }
}
