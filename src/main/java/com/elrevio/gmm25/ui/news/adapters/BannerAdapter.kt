/*
 * Shows each BannerDao in a BannerView created in code and binds it with the current click
 * listener, which stays null until setOnItemClickListener is called.
 */
package com.elrevio.gmm25.ui.news.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.banner.BannerDao
import com.elrevio.gmm25.ui.vod.cards.BannerView

class BannerAdapter : RecyclerView.Adapter<BannerAdapter.BannerHolder>() {

    var items: ArrayList<BannerDao> = ArrayList()
    private var itemClickListener: ((BannerDao) -> Unit)? = null

    class BannerHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerHolder {
        return BannerHolder(BannerView(parent.context))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BannerHolder, position: Int) {
        (holder.itemView as? BannerView)?.bind(items[position], itemClickListener)
    }

    /**
     * Appends without any change notification, so the RecyclerView shows the new banners only
     * after the caller notifies it.
     */
    fun addItems(list: ArrayList<BannerDao>) {
        items.addAll(list)
    }

    fun setOnItemClickListener(onItemClickListener: (BannerDao) -> Unit) {
        this.itemClickListener = onItemClickListener
    }

}
