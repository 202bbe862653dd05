// Stand-in for a RecyclerView decoration library (com.library.recycler.item.decoration), not the library itself.
package com.library.recycler.item.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Puts [space] px between neighbouring items, along the list's direction. */
class SpaceDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || position == 0) return
        if (horizontal(parent)) outRect.left = space else outRect.top = space
    }
}
