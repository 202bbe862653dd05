/*
 * Inflates view_home_header into itself and fills it from a feed item in bindHeader. Items other
 * than HeaderItem are ignored, leaving the previous content.
 */
package com.elrevio.gmm25.ui.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.feed.item.HeaderItem

class HomeHeaderView(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): FrameLayout(context, attrs, defStyle) {

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.view_home_header, this, true)
    }

    fun bindHeader(item: ItemTypeParcel, onMoreClick: (()->Unit)?) {
        if (item is HeaderItem) {
            findViewById<TextView>(ViewIds.Id.tvHeader).text = item.title
            // The visibility value is taken from the item as is.
            findViewById<TextView>(ViewIds.Id.tvMore).visibility = item.moreVisibility
            // Each bind replaces the listener, so a reused view calls only the latest callback; a
            // null callback makes the click a no-op.
            findViewById<TextView>(ViewIds.Id.tvMore).setOnClickListener {
                onMoreClick?.invoke()
            }
        }
    }
}
