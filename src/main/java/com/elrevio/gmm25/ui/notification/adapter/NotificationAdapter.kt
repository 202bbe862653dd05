/*
 * Shows notification rows and a progress row in a RecyclerView, using each entry's ItemType
 * ordinal as its view type. createItemView maps the ordinal back to a view, and bindItem fills
 * only notification rows, passing onItemClick and the row position along.
 */
package com.elrevio.gmm25.ui.notification.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.notification.NotificationItem
import com.elrevio.gmm25.template.TemplateView
import com.elrevio.gmm25.ui.notification.view.NotificationItemView
import com.elrevio.gmm25.ui.progress.ProgressView

class NotificationAdapter : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    /**
     * The adapter makes no notify calls of its own when this list is replaced or changed.
     */
    var items = ArrayList<ItemTypeParcel>()
    var onItemClick: ((NotificationItem, Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = createItemView(parent, viewType)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) = bindItem(holder, position)

    fun createItemView(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        // An ordinal that matches no ItemType gets a TemplateView.
        val view: View = when (ItemType.values().firstOrNull { it.ordinal == viewType }) {
            ItemType.PROGRESS -> ProgressView(context)
            ItemType.ITEM -> NotificationItemView(context)
            else -> TemplateView(context)
        }
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int = items[position].itemType.ordinal

    override fun getItemCount(): Int = items.size

    fun bindItem(holder: ViewHolder, i: Int) {
        val item = items[i]
        val type = ItemType.values().firstOrNull { it.ordinal == getItemViewType(i) }
        when (type) {
            // PROGRESS and other rows get no binding, and a view that is not a
            // NotificationItemView is skipped without error.
            ItemType.ITEM -> (holder.itemView as? NotificationItemView)?.bind(item, onItemClick, i)
            else -> {}
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}
}
