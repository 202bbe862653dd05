/*
 * Episode cover card: the view inflates its layout into itself at construction, and setupView
 * fills it from a VodEpisodeDetailItem. The cover ImageView is sized first, then loaded with the
 * same 3.5f and 3.0f pair, then its outline is rounded. Title, date, actor text and category label
 * are copied into their views as plain text.
 */
package com.elrevio.gmm25.ui.vod.cards

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.AppResources.ViewIds
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.vod.item.VodEpisodeDetailItem
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.ScreenUtil
import com.elrevio.gmm25.util.ViewClipper

class EpisodeCoverView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_vod_episode_corver, this, true)
    }

    /**
     * Does nothing for item types other than VodEpisodeDetailItem, so the views keep their
     * previous contents.
     */
    fun setupView(item: ItemTypeParcel) {
        if (item is VodEpisodeDetailItem) {
            ScreenUtil.setViewSize(
                context,
                3.5f,
                3.0f,
                findViewById<ImageView>(ViewIds.imgCover)
            )
            val url = item.imgVertical ?: ""
            ImageLoader.loadRoundedUrl(
                context,
                url,
                1,
                findViewById<ImageView>(ViewIds.imgCover),
                3.5f,
                3.0f
            )
            ViewClipper.applyRoundedOutline(context, findViewById<ImageView>(ViewIds.imgCover))
            findViewById<TextView>(ViewIds.tvTitle).text = item.title
            findViewById<TextView>(ViewIds.tvDate).text = item.textTime
            findViewById<TextView>(ViewIds.tvActor).text = item.actorDetail
            findViewById<TextView>(ViewIds.tvActorTopic).run {
                // The actor heading shows only when actorDetail has text; null or an empty string
                // sets it to GONE, so it takes no layout space.
                visibility =
                    if (item.actorDetail != null && item.actorDetail?.isNotEmpty()!!)
                        View.VISIBLE else View.GONE

            }
            findViewById<Button>(ViewIds.btnCategory).text = item.label
        }
    }
}
