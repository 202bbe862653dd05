/*
 * Fills a play card from a VodPlay and reports taps together with the item's list position. The
 * model type is taken directly, so no cast or early return is needed. Like and view counts are
 * strings, and each label is shown only when its string is non-empty. An active marker appears
 * only when statusActive is true.
 */
package com.elrevio.gmm25.ui.vod.cards

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.ScreenUtil

class VodPlayView constructor(
  context: android.content.Context,
  attrs: android.util.AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
  
  init { inflateView() }
  
  private fun inflateView() {
    android.view.LayoutInflater.from(context).inflate(R.layout.view_vod_play, this, true)
  }
  
  fun bind(item: com.elrevio.gmm25.vod2.VodPlay, position: Int, onClick: ((com.elrevio.gmm25.vod2.VodPlay, Int) -> Unit)?) {
    val frame = findViewById<android.widget.FrameLayout>(com.elrevio.gmm25.AppResources.ViewIds.frameImage)
    // The frame is sized with 2.2f and 3.7f, the same pair passed to the image load below.
    ScreenUtil.setViewSize(context, 2.2f, 3.7f, frame)
    ImageLoader.loadRoundedUrl(context, item.imgCover ?: "", 1, findViewById<ImageView>(com.elrevio.gmm25.AppResources.ViewIds.imgVideoImage), 2.2f, 3.7f)
    findViewById<TextView>(com.elrevio.gmm25.AppResources.ViewIds.otvVideoName).text = item.title
    findViewById<androidx.appcompat.widget.AppCompatTextView>(com.elrevio.gmm25.AppResources.ViewIds.otvVideoLike).text = item.likeCount
    findViewById<androidx.appcompat.widget.AppCompatTextView>(com.elrevio.gmm25.AppResources.ViewIds.otvVideoView).text = item.viewCount
    // Comparing statusActive with true makes both null and false count as inactive.
    findViewById<android.widget.FrameLayout>(com.elrevio.gmm25.AppResources.ViewIds.frameActive).visibility = if (item.statusActive == true) android.view.View.VISIBLE else android.view.View.GONE
    // Null and empty strings both give length 0. For example, likeCount "" or null hides the
    // label, while "12" shows it.
    findViewById<androidx.appcompat.widget.AppCompatTextView>(com.elrevio.gmm25.AppResources.ViewIds.otvVideoLike).visibility = if ((item.likeCount?.length ?: 0) > 0) android.view.View.VISIBLE else android.view.View.GONE
    findViewById<androidx.appcompat.widget.AppCompatTextView>(com.elrevio.gmm25.AppResources.ViewIds.otvVideoView).visibility = if ((item.viewCount?.length ?: 0) > 0) android.view.View.VISIBLE else android.view.View.GONE
    // The position is captured at bind time, so if the list shifts without a rebind, the callback
    // receives the old value.
    findViewById<android.widget.RelativeLayout>(com.elrevio.gmm25.AppResources.ViewIds.ollRootView).setOnClickListener { onClick?.invoke(item, position) }
  }
}
