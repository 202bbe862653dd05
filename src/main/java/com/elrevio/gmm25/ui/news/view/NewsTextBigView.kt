/*
 * Shows one text block of a news detail. The layout is inflated into this view at construction,
 * and setupView copies the item's text into tvNews.
 */
package com.elrevio.gmm25.ui.news.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.elrevio.gmm25.R
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.news.item.NewsDetailItem
import kotlinx.android.synthetic.main.view_news_tex_big.view.*

class NewsTextBigView(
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
        // Attaching to this view lets tvNews resolve through the synthetic accessor.
        LayoutInflater.from(context).inflate(R.layout.view_news_tex_big, this, true)
    }

    fun setupView(item: ItemTypeParcel) {
        // Any other item type is ignored, and the text from an earlier call stays on screen.
        if (item is NewsDetailItem) {
            tvNews.text = item.text
        }
    }

}
