/*
 * Displays one notification row by inflating `view_notification` into this `FrameLayout`. `bind`
 * then fills the icon, texts and read state from a `NotificationItem` and routes row clicks back
 * to the caller with the item's adapter position.
 */
package com.elrevio.gmm25.ui.notification.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.notification.NotificationItem
import com.elrevio.gmm25.util.ImageLoader

class NotificationItemView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0 ): FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflateLayout()
    }

    private fun inflateLayout(){
        LayoutInflater.from(context).inflate(R.layout.view_notification, this, true)
    }

    fun bind(item: ItemTypeParcel, onItemClick: ((NotificationItem, Int) -> Unit)? , position: Int){
        // Any other `ItemTypeParcel` leaves the view untouched, so a reused view keeps whatever
        // the previous bind wrote.
        if(item is NotificationItem){
            // A null cover becomes an empty string, so the loader is always called and the icon
            // view is always handed to it.
            val imageUrl = item.imgCover ?: ""
            ImageLoader.loadUrlWithStyle(this.context,imageUrl,3,this.findViewById(R.id.imgIcon))
            findViewById<TextView>(R.id.tvTitle).text = item.title
            findViewById<TextView>(R.id.tvDes).text = item.descriptions
            findViewById<TextView>(R.id.tvDate).text = item.addedText
            // A null `statusRead` counts as read, so the root is selected unless the item is
            // explicitly unread.
            findViewById<RelativeLayout>(R.id.relRootView).isSelected = item.statusRead ?: true

            // The listener is replaced on every bind and captures this item and position. With a
            // null callback a click does nothing.
            findViewById<RelativeLayout>(R.id.relRootView).setOnClickListener {
                onItemClick?.invoke(item, position)
            }

        }

    }
}
