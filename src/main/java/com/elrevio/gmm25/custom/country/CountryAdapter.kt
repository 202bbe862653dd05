/*
 * Shows a list of province entries as rows of text in a RecyclerView and passes taps to one
 * callback set by the caller. setItems swaps in the caller's list and setOnItemClick stores the
 * callback; neither tells the adapter to refresh. Each bind fills the row's text view and attaches
 * a click listener to it, and a tap with no callback set does nothing.
 */
package com.elrevio.gmm25.custom.country

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.AppResources
import com.elrevio.gmm25.R
import com.elrevio.gmm25.profile.ProvinceDao

class CountryAdapter : RecyclerView.Adapter<CountryAdapter.CountryViewHolder>() {

    private var items = ArrayList<ProvinceDao>()
    private var onItemClick: ((ProvinceDao) -> Unit)? = null

    class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The list is stored by reference and no change is signalled, so the caller must trigger a
     * refresh itself.
     */
    fun setItems(items: ArrayList<ProvinceDao>) {
        this.items = items
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        return CountryViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_dialog_country,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        val data = items[position]
        holder.itemView.findViewById<TextView>(AppResources.ViewIds.tvText).text = data.provinceName
        // The row's data is captured at bind time, but the callback is read at tap time, so a
        // later setOnItemClick still takes effect.
        holder.itemView.findViewById<TextView>(AppResources.ViewIds.tvText).setOnClickListener {
            onItemClick?.invoke(data)
        }
    }

    fun setOnItemClick(onItem: ((ProvinceDao) -> Unit)?) {
        onItemClick = onItem
    }
}
