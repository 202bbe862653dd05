// Stand-in for a RecyclerView spacing library (com.spacing.recyclerview.item.decoration), not the library itself.
package com.spacing.recyclerview.item.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Puts [offset] px before the first item and after the last, along the list's direction. */
class EdgeOffsetDecoration(private val offset: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val horizontal = (parent.layoutManager as? LinearLayoutManager)?.orientation == LinearLayoutManager.HORIZONTAL
        if (position == 0) if (horizontal) outRect.left = offset else outRect.top = offset
        if (position == state.itemCount - 1) if (horizontal) outRect.right = offset else outRect.bottom = offset
    }
}
