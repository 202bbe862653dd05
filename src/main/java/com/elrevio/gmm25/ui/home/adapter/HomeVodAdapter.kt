/*
 * Adapter for a list of rerun items, one VodItemView per entry. Each view is bound with the click
 * listener the adapter holds at that moment.
 */
package com.elrevio.gmm25.ui.home.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.feed.item.VodRerunItem
import com.elrevio.gmm25.ui.home.view.VodItemView

class HomeVodAdapter : RecyclerView.Adapter<HomeVodAdapter.ViewHolder>() {
    private var onItemClick: ((VodRerunItem) -> Unit)? = null
    var items = ArrayList<VodRerunItem>()

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        val item = items[holder.adapterPosition]

        (holder.itemView as? VodItemView)?.bind(item, onItemClick)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(VodItemView(parent.context))
    }

    /**
     * Affects only rows bound after the call; a null listener is passed to the views as null.
     */
    fun setOnItemClick(listener: ((VodRerunItem) -> Unit)?) {
        onItemClick = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
