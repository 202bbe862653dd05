/*
 * Inflates view_home_news into itself and fills it from a NewsItem in bindNews, ignoring other
 * item types. The image is sized and loaded with the same 2.7 by 4 pair, and a tap anywhere on the
 * root layout hands the bound item to the callback.
 */
package com.elrevio.gmm25.ui.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.feed.item.NewsItem
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.ScreenUtil

class HomeNewsView(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): FrameLayout(context, attrs, defStyle) {

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.view_home_news, this, true)
    }

    fun bindNews(item: ItemTypeParcel, onNewsClick: ((item: NewsItem)->Unit)?) {
        if (item is NewsItem) {
            findViewById<ImageView>(ViewIds.Id.imgNewsImage).also {
                // Sizes the image view from the screen before the image loads, using the same 2.7f
                // and 4f passed to loadRoundedUrl below.
                ScreenUtil.setViewSize(context, 2.7f, 4f, it)
            }
            findViewById<TextView>(ViewIds.Id.tvNewsName).text = item.title
            // The date label shows the item's description field.
            findViewById<TextView>(ViewIds.Id.tvNewsDate).text = item.description
            // A null cover URL is passed on as an empty string.
            ImageLoader.loadRoundedUrl(context, item.imgCover?: "", 1, findViewById<ImageView>(ViewIds.Id.imgNewsImage), 2.7f, 4f)
            findViewById<RelativeLayout>(ViewIds.Id.relRootView).setOnClickListener {
                // The callback receives this bind's item, and a null callback makes the tap a
                // no-op.
                onNewsClick?.invoke(item)
            }
        }
    }
}
