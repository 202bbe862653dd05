/*
 * Scroll listener that calls loadMore once the last item comes into view, and after each scroll
 * reports whether the list sits at its top; subclasses override the hooks at the bottom, whose
 * defaults never block loading.
 */
package com.elrevio.gmm25.custom.widget

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class EndlessScrollListener(private val visibleThreshold: Int) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        val totalItemCount = layoutManager.itemCount
        val visibleItemCount = layoutManager.childCount
        // This runs on every scroll event. With the first visible item at 15, 5 visible and 20
        // items, 15 + 5 >= 20 triggers a load, so a guard hook must turn true before the next
        // event to avoid repeated calls. Lists with fewer items than visibleThreshold never load.
        if (!isRefreshing() && !isLoading() && !isLastPage() && firstVisibleItem + visibleItemCount >= totalItemCount && visibleItemCount >= 0 && totalItemCount >= visibleThreshold) {
            onLoadMore()
        }
        var top = 0
        // Uses the top edge of the first attached child; an empty list counts as being at the top.
        if (recyclerView.childCount != 0) {
            top = recyclerView.getChildAt(0).top
        }
        onTopChanged(top >= 0)
    }

    open fun onLoadMore() = loadMore()
    open fun onTopChanged(isTop: Boolean) {
        onLoadingChanged(isTop)
        onScrollChanged(isTop)
    }
    open fun isRefreshing(): Boolean = isRefreshNeeded() || shouldAutoLoad()
    open fun isLoading(): Boolean = hasMore()

    // The names the subclasses override: each one feeds the check above.
    open fun loadMore() {}
    open fun onLoadingChanged(isLoading: Boolean) {}
    open fun onScrollChanged(isScrolling: Boolean) {}
    open fun isRefreshNeeded(): Boolean = false
    open fun shouldAutoLoad(): Boolean = false
    // true when no page is left: VodPageFragment answers hasMore() with !viewModel.hasMore()
    open fun hasMore(): Boolean = false
    open fun isLastPage(): Boolean = false
}
