// Stand-in for a RecyclerView spacing library (com.spacing.recyclerview.item.decoration), not the library itself.
package com.spacing.recyclerview.item.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Puts [offset] px between neighbouring items, along the list's direction. */
class ItemOffsetDecoration(private val offset: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || position == 0) return
        if ((parent.layoutManager as? LinearLayoutManager)?.orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.left = offset
        } else {
            outRect.top = offset
        }
    }
}
