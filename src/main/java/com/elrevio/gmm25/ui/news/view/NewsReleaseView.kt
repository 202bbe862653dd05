/*
 * Shows one related-news card. bind sizes the root and the image through ScreenUtil, loads the
 * rounded cover, sets the title, and makes the whole root call itemClick with the item.
 */
package com.elrevio.gmm25.ui.news.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.elrevio.gmm25.R
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.ScreenUtil
import kotlinx.android.synthetic.main.view_news_release.view.*

class NewsReleaseView(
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
        LayoutInflater.from(context).inflate(R.layout.view_news_release, this, true)
    }

    fun bind(item: NewsInfoDao, itemClick: ((NewsInfoDao) -> Unit)?) {
        // The factors 2.2 and 3.7 used here are the same ones passed to loadRoundedUrl below, so
        // the image request matches the size the view was given.
        ScreenUtil.setViewWidth(context, 2.2f, relRootView)
        ScreenUtil.setViewSize(context, 2.2f, 3.7f, imgNewsImage)

        // last parameter left at its default value
        ImageLoader.loadRoundedUrl(
            context,
            item.imgCover ?: "",
            1,
            imgNewsImage,
            2.2f,
            3.7f
        )

        // A null title leaves the text view empty.
        tvNewsName.text = item.title

        // A null itemClick makes the click do nothing.
        relRootView.setOnClickListener { itemClick?.invoke(item) }
    }
}
