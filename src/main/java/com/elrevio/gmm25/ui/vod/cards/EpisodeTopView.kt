/*
 * Header card for an episode page: it inflates its layout at construction, and bind fills it from
 * a VodInfoItem. bind sets the main image's height, loads the cover and writes the title and a
 * combined views-and-likes line. Taps on the image go to the caller's callback through a listener
 * class that keeps the bound item.
 */
package com.elrevio.gmm25.ui.vod.cards

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.AppResources.ViewIds
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.vod.item.VodInfoItem
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.ScreenUtil

class EpisodeTopView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_vod_episode_top, this, true)
    }

    /**
     * Items that are not a VodInfoItem are ignored and leave the views as they were.
     */
    fun bind(item: ItemTypeParcel, listener: ((VodInfoItem) -> Unit)?) {
        if (item is VodInfoItem) {
            ScreenUtil.setViewHeightWithPadding(
                context, 1.78f, findViewById<ImageView>(ViewIds.imgVideoImage),
                R.dimen.default_margin_padding_large
            )
            val url = item.imgCover ?: ""
            ImageLoader.loadRoundedUrl(
                context,
                url,
                1,
                findViewById<ImageView>(ViewIds.imgVideoImage),
                1f,
                1.78f
            )
            findViewById<TextView>(ViewIds.tvVideoName).text = item.title
            // Both counts go into one string; for example viewCount 120 and likeCount 8 give "120
            // views | 8 like".
            findViewById<TextView>(ViewIds.tvVideoViews).text = "${item.viewCount} views | ${item.likeCount} like"
            findViewById<ImageView>(ViewIds.imgVideoImage)
                .setOnClickListener(EpisodeTopClickListener(listener, item))
        }
    }

    /**
     * Holds the item from bind time; with a null listener a tap does nothing.
     */
    private class EpisodeTopClickListener(
        private val listener: ((VodInfoItem) -> Unit)?,
        private val item: VodInfoItem
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            listener?.invoke(item)
        }
    }


}
