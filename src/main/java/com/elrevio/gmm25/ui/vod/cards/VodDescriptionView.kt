/*
 * Shows an episode description in an ExpandTextView, with a separate read-more label that toggles
 * it. setupView acts only on a VodDescriptionItem; any other item type leaves the view unchanged.
 * The listener built by createCallback keeps the label in step with the text. Expanding and
 * collapsing switch the label's text and selected state, and ellipsis changes show the label only
 * while the text is cut off.
 */
package com.elrevio.gmm25.ui.vod.cards

import android.widget.FrameLayout
import com.elrevio.gmm25.R
import com.elrevio.gmm25.itemtype.ItemTypeParcel

class VodDescriptionView constructor(
  context: android.content.Context,
  attrs: android.util.AttributeSet? = null,
  defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
  
  init { inflateView() }
  
  private fun inflateView() {
    android.view.LayoutInflater.from(context).inflate(R.layout.view_vod_episode_descript, this, true)
  }
  
  fun setupView(item: ItemTypeParcel) {
    // A non-VodDescriptionItem returns before any child view is touched, so a reused view keeps
    // the content from its previous bind.
    val model = item as? com.elrevio.gmm25.vod.item.VodDescriptionItem ?: return
    val tvDes = findViewById<com.elrevio.gmm25.custom.widget.ExpandTextView>(com.elrevio.gmm25.AppResources.ViewIds.tvDes)
    tvDes.text = model.shortDetail
    tvDes.setOnExpandListener(createCallback())
    tvDes.refreshEllipsis()
    val tvRead = findViewById<androidx.appcompat.widget.AppCompatTextView>(com.elrevio.gmm25.AppResources.ViewIds.tvReadMore)
    // Each bind resets the label to unselected, matching the selected state that onCollapseStart
    // sets, but the label's text is not reset here.
    tvRead.isSelected = false
    // The click looks the text view up again by id instead of capturing tvDes, and both resolve to
    // the same child of this view.
    tvRead.setOnClickListener { findViewById<com.elrevio.gmm25.custom.widget.ExpandTextView>(com.elrevio.gmm25.AppResources.ViewIds.tvDes).toggle() }
  }
  
  private fun createCallback(): com.elrevio.gmm25.custom.widget.ExpandTextView.OnExpandListener {
    return object : com.elrevio.gmm25.custom.widget.ExpandTextView.OnExpandListener {
      /**
       * Each callback finds the label again by id. The selected flag mirrors the state: true while
       * expanding and false while collapsing.
       */
      override fun onExpandStart() { findViewById<androidx.appcompat.widget.AppCompatTextView>(com.elrevio.gmm25.AppResources.ViewIds.tvReadMore).text = "ซ่อนเพิ่มเติม"; findViewById<androidx.appcompat.widget.AppCompatTextView>(com.elrevio.gmm25.AppResources.ViewIds.tvReadMore).isSelected = true }
      override fun onCollapseStart() { findViewById<androidx.appcompat.widget.AppCompatTextView>(com.elrevio.gmm25.AppResources.ViewIds.tvReadMore).text = "ดูเพิ่มเติม"; findViewById<androidx.appcompat.widget.AppCompatTextView>(com.elrevio.gmm25.AppResources.ViewIds.tvReadMore).isSelected = false }
      override fun onEllipsisChanged(isEllipsized: Boolean) { findViewById<androidx.appcompat.widget.AppCompatTextView>(com.elrevio.gmm25.AppResources.ViewIds.tvReadMore).visibility = if (isEllipsized) android.view.View.VISIBLE else android.view.View.GONE }
    }
  }
}
