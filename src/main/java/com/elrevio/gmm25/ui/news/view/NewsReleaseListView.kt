/*
 * Shows related news as a horizontal list of cards. bind fills a ContentCardAdapter with the
 * item's newsRelease entries, restores a scroll position, and replaces the decorations. It also
 * sets a shared view pool and a scroll listener. The listener keeps lastPosition and offset
 * current, so a caller can read them and pass them back on the next bind to keep the row's
 * position.
 */
package com.elrevio.gmm25.ui.news.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.news.item.NewsReleaseItem
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.ui.news.adapters.ContentCardAdapter
import kotlinx.android.synthetic.main.view_news_release_list.view.*

class NewsReleaseListView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Written only by the scroll listener. Inside bind the parameters of the same names shadow
    // these fields.
    var lastPosition = 0
    var offset = 0

    init {
        inflateLayout()
    }

    //================================================================
    // Private Methods
    //================================================================
    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_news_release_list, this, true)
    }

    fun bind(
        item: ItemTypeParcel,
        recyclePool: RecyclerView.RecycledViewPool,
        lastPosition: Int,
        offset: Int,
        itemClick: ((NewsInfoDao) -> Unit)?
    ) {
        if (item is NewsReleaseItem) {
            item.newsRelease?.let {
                // An empty list hides the header, but an adapter is still attached.
                tvHeader.visibility = if (it.size > 0) View.VISIBLE else View.GONE

                val adapter = ContentCardAdapter()
                adapter.items = it
                adapter.setOnItemClickListener(itemClick)

                recycleList.setLayoutManager(
                    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false).apply {
                        // Called before the layout manager is attached, so LinearLayoutManager
                        // keeps it as a pending scroll and applies it on the next layout. Example:
                        // position 3 with offset -40 puts item 3's left edge 40px before the
                        // start.
                        scrollToPositionWithOffset(lastPosition, offset)
                    }
                )

                // Removing every old decoration first keeps rebinds from stacking duplicate
                // dividers and spacing.
                while (recycleList.getItemDecorationCount() > 0)
                    recycleList.removeItemDecorationAt(0)

                recycleList.addItemDecoration(
                    com.library.recycler.item.decoration.DividerDecoration(
                        ContextCompat.getDrawable(context, R.drawable.shape_rect_divider_normal)
                    )
                )
                recycleList.addItemDecoration(com.library.recycler.item.decoration.SpaceDecoration(resources.getDimensionPixelOffset(R.dimen.default_margin_padding_large)))
                recycleList.addItemDecoration(com.library.recycler.item.decoration.HorizontalSpaceDecoration(resources.getDimensionPixelOffset(R.dimen.default_margin_padding_large)))

                recycleList.setRecycledViewPool(recyclePool)
                recycleList.addOnScrollListener(createScrollListener())
                recycleList.setAdapter(adapter)
            }
        }
    }

    private fun createScrollListener() =
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Assumes the LinearLayoutManager set in bind.
                val llm = recyclerView.layoutManager as LinearLayoutManager

                lastPosition = llm.findFirstVisibleItemPosition()
                // The offset is the first child's left edge minus its own left padding, or 0 when
                // no child is laid out. Example: left -120 with padding 0 stores -120, which bind
                // can pass back as its offset.
                offset = recyclerView.getChildAt(0)?.let { it.left - it.paddingLeft } ?: 0
            }
        }
}
