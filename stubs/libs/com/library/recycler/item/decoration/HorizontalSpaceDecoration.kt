// Stand-in for a RecyclerView decoration library (com.library.recycler.item.decoration), not the library itself.
package com.library.recycler.item.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Puts [space] px before the first item and after the last, along the list's direction. */
class HorizontalSpaceDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val first = position == 0
        val last = position == state.itemCount - 1
        if (horizontal(parent)) {
            if (first) outRect.left = space
            if (last) outRect.right = space
        } else {
            if (first) outRect.top = space
            if (last) outRect.bottom = space
        }
    }
}
