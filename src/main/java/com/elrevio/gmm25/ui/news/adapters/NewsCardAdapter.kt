/*
 * Renders each NewsInfoDao as a NewsItemView built in code, binding it with the click listener
 * current at bind time; passing null to setOnItemClickListener clears it.
 */
package com.elrevio.gmm25.ui.news.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.ui.news.view.NewsItemView

class NewsCardAdapter : RecyclerView.Adapter<NewsCardAdapter.NewsCardHolder>() {

    /**
     * Public and replaceable from outside; the adapter itself never issues a change notification
     * for it.
     */
    var items: ArrayList<NewsInfoDao> = ArrayList()
    private var itemClickListener: ((NewsInfoDao) -> Unit)? = null

    class NewsCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsCardHolder {
        return NewsCardHolder(NewsItemView(parent.context))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: NewsCardHolder, position: Int) {
        (holder.itemView as? NewsItemView)?.bind(items[position], itemClickListener)
    }

    fun setOnItemClickListener(itemClickListener: ((NewsInfoDao) -> Unit)?) {
        this.itemClickListener = itemClickListener
    }

}
