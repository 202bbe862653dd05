/*
 * Shows one image block of a news detail. The layout is inflated into this view at construction,
 * and setupView loads the item's URL into imgNewsImage through ImageLoader.
 */
package com.elrevio.gmm25.ui.news.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.elrevio.gmm25.R
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.news.item.NewsDetailItem
import com.elrevio.gmm25.util.ImageLoader
import kotlinx.android.synthetic.main.view_news_image.view.*

class NewsImageView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflateLayout()
    }

    //================================================================
    // Private Methods
    //================================================================
    private fun inflateLayout() {
        // Attaching to this view makes the inflated layout its child, so imgNewsImage is found
        // through the synthetic accessor.
        LayoutInflater.from(context).inflate(R.layout.view_news_image, this, true)
    }

    fun setupView(item: ItemTypeParcel) {
        // Items that are not a NewsDetailItem are ignored. For image blocks the URL is carried in
        // text, and a null text becomes an empty URL.
        if (item is NewsDetailItem) {
            val url = item.text ?: ""

            // last parameter left at its default value
            ImageLoader.loadUrlIntoTarget(
                context,
                url,
                2,
                1.0f,
                imgNewsImage
            )
        }
    }

}
