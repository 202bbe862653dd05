/*
 * Binds a VodWatchingDao into a short watching card showing the cover and the episode title, and
 * reports taps on the root frame. The item is used directly without a cast.
 */
package com.elrevio.gmm25.ui.vod.cards

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.AppResources.ViewIds
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.ScreenUtil

class VodWatchingShortView constructor(
  context: android.content.Context,
  attrs: android.util.AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
  
  init { inflateView() }
  
  private fun inflateView() {
    android.view.LayoutInflater.from(context).inflate(R.layout.view_vod_watching_short, this, true)
  }
  
  fun bind(item: com.elrevio.gmm25.vod.watching.VodWatchingDao, onClick: ((com.elrevio.gmm25.vod.watching.VodWatchingDao) -> Unit)?) {
    val root = findViewById<android.widget.FrameLayout>(ViewIds.relRootView)
    // The root is sized with 3f for both factors, the same pair given to the image load below.
    ScreenUtil.setViewSize(context, 3f, 3f, root)
    ImageLoader.loadRoundedUrl(context, item.imgCover ?: "", 1, findViewById<ImageView>(ViewIds.imgVideoImage), 3f, 3f)
    findViewById<TextView>(ViewIds.tvEpisodeTitle).text = item.titleEpisode
    // The click target is the same root frame sized above. A null onClick leaves a listener that
    // does nothing.
    findViewById<android.widget.FrameLayout>(ViewIds.relRootView).setOnClickListener { onClick?.invoke(item) }
  }
}
