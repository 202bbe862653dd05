/*
 * Shows a list of comment rows mixed with progress rows, keyed by the ItemType of each
 * ItemTypeParcel. The type's ordinal is the view type: onCreateViewHolder maps it back to
 * ProgressView, CommentView or a fallback TemplateView, and onBindViewHolder binds only comment
 * rows. No click listener is held, so each comment card is bound with null.
 */
package com.elrevio.gmm25.ui.vod.adapter

import android.view.View
import android.view.ViewGroup
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.template.TemplateView
import com.elrevio.gmm25.ui.progress.ProgressView
import com.elrevio.gmm25.ui.vod.cards.CommentView

class VodMixedAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<VodMixedAdapter.VodMixedViewHolder>() {

    var items: ArrayList<ItemTypeParcel> = ArrayList()

    class VodMixedViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VodMixedViewHolder {
        // the view type is the ordinal of the item's ItemType
        val type = ItemType::class.java.enumConstants.firstOrNull { it.ordinal == viewType }
        // A viewType matching no ordinal yields null, which the else branch turns into a
        // TemplateView.
        when (type) {
            ItemType.PROGRESS -> {
                return VodMixedViewHolder(ProgressView(parent.context))
            }
            ItemType.ITEM -> {
                return VodMixedViewHolder(CommentView(parent.context))
            }
            else -> {
                return VodMixedViewHolder(TemplateView(parent.context))
            }
        }
    }

    override fun onBindViewHolder(holder: VodMixedViewHolder, position: Int) {
        val context = holder.itemView.context
        val item = items[position]
        val type = ItemType::class.java.enumConstants.firstOrNull { it.ordinal == getItemViewType(position) }
        // Progress and fallback rows get no data, and a comment row is bound only if its view
        // really is a CommentView.
        when (type) {
            ItemType.ITEM -> {
                val view = holder.itemView
                if (view is CommentView)
                    view.bind(item, null)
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
}
