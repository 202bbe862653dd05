/*
 * Shows a single-type list of banners, where each row is a BannerView that gets its BannerDao and
 * the click listener on bind. The caller fills items and sets the listener, and because the
 * listener is read at bind time, it should be set before rows are bound.
 */
package com.elrevio.gmm25.ui.vod.adapter

import android.view.View
import android.view.ViewGroup
import com.elrevio.gmm25.banner.BannerDao
import com.elrevio.gmm25.ui.vod.cards.BannerView

class VodBannerAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<VodBannerAdapter.VodItemViewHolder>() {

    var items: ArrayList<BannerDao> = ArrayList()
    private var itemClickListener: ((BannerDao) -> Unit)? = null

    class VodItemViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VodItemViewHolder {
        val view = BannerView(parent.context)
        return VodItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: VodItemViewHolder, position: Int) {
        val context = holder.itemView.context
        val item = items[position]
        val view = holder.itemView
        // The check only guards the cast, since onCreateViewHolder always makes a BannerView.
        if (view is BannerView)
            view.bind(item, itemClickListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setOnItemClickListener(onItemClickListener: (BannerDao) -> Unit) {
        itemClickListener = onItemClickListener
    }
}
