/*
 * Shows a mixed list of episode rows in a RecyclerView, picking each row's card from the ItemType
 * of its ItemTypeParcel. getItemViewType turns that type into its ordinal, onCreateViewHolder
 * turns the ordinal back into a card view, and onBindViewHolder looks the type up again and hands
 * the parcel to the matching card. The caller fills the public items list, sets listeners through
 * setClickListeners and then calls notifyDataChanged so the list is redrawn.
 */
package com.elrevio.gmm25.ui.vod.adapter

import android.view.View
import android.view.ViewGroup
import com.elrevio.gmm25.vod.item.VodInfoItem
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.template.TemplateView
import com.elrevio.gmm25.ui.progress.ProgressView
import com.elrevio.gmm25.ui.vod.cards.EpisodeCoverView
import com.elrevio.gmm25.ui.vod.cards.EpisodeTopView
import com.elrevio.gmm25.ui.vod.cards.VodDescriptionView
import com.elrevio.gmm25.ui.vod.cards.VodEpisodeView

class EpisodeAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<EpisodeAdapter.VodCardViewHolder>() {

    /**
     * Row data in display order. Changing it without calling notifyDataChanged leaves the
     * RecyclerView out of step with the size it last read.
     */
    var items: ArrayList<ItemTypeParcel> = ArrayList()
    private var itemClickListener: ((VodInfoItem) -> Unit)? = null
    private var positionClickListener: ((Int) -> Unit)? = null

    class VodCardViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VodCardViewHolder {
        // the view type is the ordinal of the item's ItemType
        val type = ItemType::class.java.enumConstants.firstOrNull { it.ordinal == viewType }
        /**
         * An ordinal that matches no constant, such as -1, gives null and falls to the else
         * branch, so an unknown type still gets a TemplateView instead of failing.
         */
        when (type) {
            ItemType.PROGRESS -> {
                return VodCardViewHolder(ProgressView(parent.context))
            }
            ItemType.ITEM_2 -> {
                return VodCardViewHolder(EpisodeTopView(parent.context))
            }
            ItemType.ITEM_3 -> {
                return VodCardViewHolder(VodEpisodeView(parent.context))
            }
            ItemType.ITEM_4 -> {
                return VodCardViewHolder(EpisodeCoverView(parent.context))
            }
            ItemType.ITEM_5 -> {
                return VodCardViewHolder(VodDescriptionView(parent.context))
            }
            else -> {
                return VodCardViewHolder(TemplateView(parent.context))
            }
        }
    }

    override fun onBindViewHolder(holder: VodCardViewHolder, position: Int) {
        val context = holder.itemView.context
        val item = items[position]
        val type = ItemType::class.java.enumConstants.firstOrNull { it.ordinal == getItemViewType(position) }
        // Progress rows and unknown types get no bind call, and each type check skips binding if
        // the holder's view is not the card that type expects.
        when (type) {
            ItemType.ITEM_2 -> {
                val view = holder.itemView
                if (view is EpisodeTopView)
                    view.bind(item, itemClickListener)
            }
            ItemType.ITEM_3 -> {
                val view = holder.itemView
                if (view is VodEpisodeView)
                    view.bind(item, itemClickListener)
            }
            ItemType.ITEM_4 -> {
                val view = holder.itemView
                if (view is EpisodeCoverView)
                    view.setupView(item)
            }
            ItemType.ITEM_5 -> {
                val view = holder.itemView
                if (view is VodDescriptionView)
                    view.setupView(item)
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

    fun notifyDataChanged() = notifyDataSetChanged()

    /**
     * Cards receive the click listener when they are bound, so rows bound before this call were
     * handed the earlier value until they are bound again.
     */
    fun setClickListeners(itemClickListener: ((VodInfoItem) -> Unit)?, positionClickListener: ((Int) -> Unit)?) {
        this.itemClickListener = itemClickListener
        this.positionClickListener = positionClickListener
    }
}
