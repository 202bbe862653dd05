/*
 * Shows a list of ItemTypeParcel entries, using each entry's ItemType ordinal as its view type.
 * ITEM rows get a VodWatchingAllView bound with the click callback, PROGRESS rows get a
 * ProgressView, and any other type gets a TemplateView. Only ITEM rows receive data in
 * onBindViewHolder; the other rows are shown as created. Enums.fromOrdinal turns the stored number
 * back into an ItemType both when views are created and when they are bound.
 */
package com.elrevio.gmm25.ui.vod.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.vod.item.VodInfoItem
import com.elrevio.gmm25.template.TemplateView
import com.elrevio.gmm25.ui.progress.ProgressView
import com.elrevio.gmm25.ui.vod.cards.VodWatchingAllView
import com.elrevio.gmm25.util.Enums

class VodListAdapter : RecyclerView.Adapter<VodListAdapter.ItemHolder>() {

    var items = arrayListOf<ItemTypeParcel>()

    private var clickListener: ((VodInfoItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return when (Enums.fromOrdinal<ItemType>(viewType)) {

            ItemType.ITEM -> {
                val view = VodWatchingAllView(parent.context)
                ItemHolder(view)
            }

            ItemType.PROGRESS -> {
                ItemHolder(ProgressView(parent.context))
            }

            else -> {
                ItemHolder(TemplateView(parent.context))
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The ordinal becomes the view type, so entries of the same ItemType share recycled
        // holders, and onCreateViewHolder maps the number back to pick the view.
        return items[position].itemType.ordinal
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {

        val context = holder.itemView.context

        context.run {

            val data = items[position]

            // Recomputes the type from the entry at this position rather than from the holder,
            // which is why the view is type-checked before casting below.
            val type = getItemViewType(position)

            when (Enums.fromOrdinal<ItemType>(type)) {

                ItemType.ITEM -> {

                    // A holder whose view is not a VodWatchingAllView is skipped, so no bind
                    // happens for it.
                    if (holder.itemView is VodWatchingAllView) {

                        (holder.itemView as VodWatchingAllView).bind(data, clickListener)
                    }
                }

                else -> {

                }
            }
        }


    }

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view)

    fun setClickListener(clickListener: ((VodInfoItem) -> Unit)?) {
        this.clickListener = clickListener
    }
}
