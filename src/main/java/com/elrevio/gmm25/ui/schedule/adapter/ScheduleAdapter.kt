/*
 * Shows a list of ScheduleDao items, each in a ScheduleView built in code and filled by setupView.
 * Selection is kept on the items themselves: selectItem and deselectItem set isActive and ask
 * RecyclerView to rebind just that row.
 */
package com.elrevio.gmm25.ui.schedule.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.schedule.ScheduleDao
import com.elrevio.gmm25.ui.schedule.view.ScheduleView

class ScheduleAdapter : RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder>() {
    private var items: ArrayList<ScheduleDao> = ArrayList()

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ScheduleViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder =
        createItemView(parent, viewType)


    fun setItems(pItems: ArrayList<ScheduleDao>) {
        // Keeps the caller's list, not a copy, and calls no notify method, so rows change only
        // once a notify happens. isActive changes made here also show through the caller's list.
        items = pItems
    }

    private fun createItemView(parent: ViewGroup, viewType: Int): ScheduleViewHolder = ScheduleViewHolder(
        ScheduleView(parent.context)
    )

    private fun bindItem(holder: ScheduleViewHolder, position: Int) {
        val item = items[holder.adapterPosition]
        (holder.itemView as? ScheduleView)?.setupView(item)
    }

    fun deselectItem(position: Int) {
        // position must lie within the list, or the ArrayList access throws.
        items[position].isActive = false
        notifyItemChanged(position)
    }

    fun selectItem(position: Int) {
        items[position].isActive = true
        notifyItemChanged(position)
    }

    fun selectIndex(position: Int) = selectItem(position)

    fun deselectIndex(position: Int) = deselectItem(position)

    class ScheduleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
