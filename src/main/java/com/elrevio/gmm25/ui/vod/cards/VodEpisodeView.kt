/*
 * Binds a VodInfoItem into an episode card showing the cover image, the title and a views and
 * likes line. Taps on the image are passed to the caller, and other item types are ignored.
 */
package com.elrevio.gmm25.ui.vod.cards

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.AppResources.ViewIds
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.ScreenUtil
import com.elrevio.gmm25.vod.item.VodInfoItem

class VodEpisodeView constructor(
  context: android.content.Context,
  attrs: android.util.AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
  
  init { inflateView() }
  
  private fun inflateView() {
    android.view.LayoutInflater.from(context).inflate(R.layout.view_vod_episode, this, true)
  }
  
  fun bind(item: ItemTypeParcel, onClick: ((VodInfoItem) -> Unit)?) {
    val model = item as? VodInfoItem ?: return
    val img = findViewById<ImageView>(ViewIds.imgVideoImage)
    // This call and the image load below both receive 3.5f, so keep them in step when changing it.
    ScreenUtil.setViewHeight(context, 3.5f, img)
    // A null cover URL becomes an empty string, and the load is still made.
    ImageLoader.loadRoundedUrl(context, model.imgCover ?: "", 1, img, 2f, 3.5f)
    findViewById<TextView>(ViewIds.tvVideoName).text = model.title
    // Both counts are formatted into one string. For example, viewCount 120 and likeCount 5 give
    // "120 views | 5 like".
    findViewById<TextView>(ViewIds.tvVideoViews).text = "${model.viewCount} views | ${model.likeCount} like"
    // With a null onClick, the listener is still installed but does nothing.
    findViewById<ImageView>(ViewIds.imgVideoImage).setOnClickListener { onClick?.invoke(model) }
  }
}
