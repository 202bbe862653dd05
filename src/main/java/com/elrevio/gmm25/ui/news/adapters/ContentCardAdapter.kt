/*
 * Renders each NewsInfoDao as a NewsReleaseView built in code, binding it with the click listener
 * current at bind time; passing null to setOnItemClickListener clears it.
 */
package com.elrevio.gmm25.ui.news.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.ui.news.view.NewsReleaseView

class ContentCardAdapter : RecyclerView.Adapter<ContentCardAdapter.ContentCardHolder>() {

    /**
     * Public and replaceable from outside; the adapter itself never issues a change notification
     * for it.
     */
    var items: ArrayList<NewsInfoDao> = ArrayList()
    private var itemClickListener: ((NewsInfoDao) -> Unit)? = null

    class ContentCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentCardHolder {
        return ContentCardHolder(NewsReleaseView(parent.context))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ContentCardHolder, position: Int) {
        (holder.itemView as? NewsReleaseView)?.bind(items[position], itemClickListener)
    }

    fun setOnItemClickListener(itemClickListener: ((NewsInfoDao) -> Unit)?) {
        this.itemClickListener = itemClickListener
    }

}
