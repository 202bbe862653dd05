/*
 * Binds a VodInfoItem into the full watching card: cover, title, and like and view count labels. A
 * tap anywhere on the root layout is reported to the caller. The steps match the play card, but
 * there is no position and no active marker. Binding is skipped when the item is not a
 * VodInfoItem.
 */
package com.elrevio.gmm25.ui.vod.cards

import android.widget.ImageView
import android.widget.TextView
import android.widget.FrameLayout
import com.elrevio.gmm25.R
import com.elrevio.gmm25.AppResources.ViewIds
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.ScreenUtil
import com.elrevio.gmm25.vod.item.VodInfoItem

class VodWatchingAllView constructor(
  context: android.content.Context,
  attrs: android.util.AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
  
  init { inflateView() }
  
  private fun inflateView() {
    android.view.LayoutInflater.from(context).inflate(R.layout.view_vod_watching_all, this, true)
  }
  
  fun bind(item: ItemTypeParcel, onClick: ((VodInfoItem) -> Unit)?) {
    val model = item as? VodInfoItem ?: return
    // Sizing and the image load share 2.2f and 3.7f, so change both together.
    ScreenUtil.setViewSize(context, 2.2f, 3.7f, findViewById(ViewIds.imgVideoImage))
    ImageLoader.loadRoundedUrl(context, model.imgCover ?: "", 1, findViewById<ImageView>(ViewIds.imgVideoImage), 2.2f, 3.7f)
    findViewById<TextView>(ViewIds.otvVideoName).text = model.title
    findViewById<androidx.appcompat.widget.AppCompatTextView>(ViewIds.otvVideoLike).text = model.likeCount
    findViewById<androidx.appcompat.widget.AppCompatTextView>(ViewIds.otvVideoView).text = model.viewCount
    // Visibility is recomputed on every bind, so a reused card that showed counts hides them when
    // the next item's strings are null or empty.
    findViewById<androidx.appcompat.widget.AppCompatTextView>(ViewIds.otvVideoLike).visibility = if ((model.likeCount?.length ?: 0) > 0) android.view.View.VISIBLE else android.view.View.GONE
    findViewById<androidx.appcompat.widget.AppCompatTextView>(ViewIds.otvVideoView).visibility = if ((model.viewCount?.length ?: 0) > 0) android.view.View.VISIBLE else android.view.View.GONE
    // The whole root layout is the click target, not just the image as in the episode and tab
    // cards.
    findViewById<android.widget.RelativeLayout>(ViewIds.ollRootView).setOnClickListener { onClick?.invoke(model) }
  }
}
