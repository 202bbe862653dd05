/*
 * Shows VodPlay entries in one card type, VodPlayView. There is no getItemViewType override, so
 * every row shares view type 0. Each bind passes the item, its adapter position and the listener
 * that takes both.
 */
package com.elrevio.gmm25.ui.vod.adapter

import android.view.View
import android.view.ViewGroup
import com.elrevio.gmm25.vod2.VodPlay
import com.elrevio.gmm25.ui.vod.cards.VodPlayView

class VodGridAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<VodGridAdapter.VodGridViewHolder>() {

    var items: ArrayList<VodPlay> = ArrayList()
    private var itemClickListener: ((VodPlay, Int) -> Unit)? = null

    class VodGridViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VodGridViewHolder {
        val view = VodPlayView(parent.context)
        return VodGridViewHolder(view)
    }

    override fun onBindViewHolder(holder: VodGridViewHolder, position: Int) {
        val context = holder.itemView.context
        val item = items[position]
        val view = holder.itemView
        if (view is VodPlayView)
            // The position passed is the one at bind time, and later inserts or removals do not
            // update it unless the row is rebound.
            view.bind(item, holder.adapterPosition, itemClickListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setOnItemClickListener(listener: ((VodPlay, Int) -> Unit)?) {
        itemClickListener = listener
    }
}
