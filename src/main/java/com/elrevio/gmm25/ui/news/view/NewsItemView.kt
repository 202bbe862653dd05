/*
 * Inflates a news card layout into itself when it is built, and bind then fills it from one
 * NewsInfoDao. bind sizes and loads the cover image, sets the title and sends clicks on the root
 * layout to the caller's callback. Views are looked up on each bind, so bind can be called again
 * on a reused instance.
 */
package com.elrevio.gmm25.ui.news.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.ScreenUtil

class NewsItemView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_news, this, true)
    }

    fun bind(item: NewsInfoDao, listener: ((NewsInfoDao) -> Unit)?) {
        val imgNews = findViewById<ImageView>(ViewIds.id.imgNewsImage)
        ScreenUtil.setViewSize(context, 2.7f, 4f, imgNews)

        val tvNewsName = findViewById<TextView>(ViewIds.id.tvNewsName)
        tvNewsName.text = item.title

        imgNews.adjustViewBounds = true
        // The same 2.7f and 4f pair given to setViewSize is passed here, so the sizing and the
        // image load use matching figures. A null cover is passed on as an empty string.
        ImageLoader.loadRoundedUrl(context, item.imgCover ?: "", 1, imgNews, 2.7f, 4f)
        val root = findViewById<RelativeLayout>(ViewIds.id.relRootView)
        // Each bind sets a new listener that replaces the old one, so a reused view reports the
        // item it now shows. With a null listener, clicks do nothing.
        root.setOnClickListener(ClickListener(listener, item))
    }

    private class ClickListener(private val listener: ((NewsInfoDao) -> Unit)?, private val item: NewsInfoDao) : View.OnClickListener {
        override fun onClick(view: View?) {
            listener?.invoke(item)
        }

    }

}
