package com.elrevio.gmm25.ui.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.library.recycler.item.decoration.DividerDecoration
import com.library.recycler.item.decoration.HorizontalSpaceDecoration
import com.library.recycler.item.decoration.SpaceDecoration
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.feed.item.VodRerunItem
import com.elrevio.gmm25.feed.item.VodRerunListItem
import com.elrevio.gmm25.ui.home.adapter.HomeVodAdapter

/**
 * Shows one VodRerunListItem as a horizontal list that keeps its scroll position across rebinds.
 * Each bind builds a fresh HomeVodAdapter, shares the caller's RecycledViewPool and restores the
 * position and offset the caller passes in. A scroll listener writes the current position back
 * into the public fields, which the caller can read and pass to the next bind.
 */
class HomeVodListView(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): FrameLayout(context, attrs, defStyle) {

    private var adapter: HomeVodAdapter? = null
    /**
     * Written only by the scroll listener; a caller reads these after scrolling and passes them to
     * the next bindVodList to restore the list.
     */
    var lastPosition: Int = 0
    var offset : Int = 0

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.view_home_vod_list, this, true)
    }

    fun bindVodList(item: ItemTypeParcel, recyclePool: RecyclerView.RecycledViewPool, lastPosition: Int, offset: Int, onVodClick: ((item: VodRerunItem) -> Unit)?) {
        if (item is VodRerunListItem) {
            // A new adapter per bind, so no item state carries over from an earlier item.
            adapter = HomeVodAdapter().also {
                it.items = item.vodRerun
                it.setOnItemClick(onVodClick)
            }
            // The requested position is stored on the manager and applied at its first layout,
            // once it is attached to the list.
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false).also { it.scrollToPositionWithOffset(lastPosition, offset) }
            findViewById<RecyclerView>(ViewIds.Id.recycleList).also {
                it.layoutManager = layoutManager
                // A reused view still holds decorations from its last bind; without this loop each
                // bind would stack another divider and more spacing.
                while (it.itemDecorationCount > 0)
                    it.removeItemDecorationAt(0)
                it.addItemDecoration(DividerDecoration(ContextCompat.getDrawable(context, R.drawable.shape_rect_divider_normal)))
                it.addItemDecoration(SpaceDecoration(context.resources.getDimensionPixelOffset(R.dimen.default_margin_padding_large)))
                it.addItemDecoration(HorizontalSpaceDecoration(context.resources.getDimensionPixelOffset(R.dimen.default_margin_padding_large)))
                // Sharing one pool lets several horizontal rows reuse each other's item views.
                it.setRecycledViewPool(recyclePool)
                it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // The this@ qualifier is needed because the bind parameters shadow these
                        // fields. Example: if item 3 is first visible and its child has left -40
                        // with paddingLeft 0, the fields become 3 and -40, which
                        // scrollToPositionWithOffset restores on the next bind.
                        this@HomeVodListView.lastPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                        // With no child, as in an empty list, the offset falls back to 0.
                        this@HomeVodListView.offset = if (recyclerView.getChildAt(0) != null)
                            recyclerView.getChildAt(0).left - recyclerView.getChildAt(0).paddingLeft
                        else 0
                    }
                })
            }
            // The adapter is set last, after the layout manager, decorations and pool are in
            // place.
            findViewById<RecyclerView>(ViewIds.Id.recycleList).adapter = adapter
        }
    }
}
