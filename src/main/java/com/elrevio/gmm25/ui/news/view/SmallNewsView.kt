/*
 * Inflates a small text layout into itself when it is built, and setupView copies the text of a
 * NewsDetailItem into it.
 */
package com.elrevio.gmm25.ui.news.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.news.item.NewsDetailItem

class SmallNewsView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_news_tex_small, this, true)
    }

    fun setupView(item: ItemTypeParcel) {
        // Only NewsDetailItem is handled. Any other ItemTypeParcel leaves the view unchanged and
        // raises no error.
        when(item) {
            is NewsDetailItem -> {
                val tvNews = findViewById<TextView>(ViewIds.id.tvNews)
                tvNews.text = item.text
            }
        }
    }

}
