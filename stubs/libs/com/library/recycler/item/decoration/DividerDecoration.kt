// Stand-in for a RecyclerView decoration library (com.library.recycler.item.decoration), not the library itself.
package com.library.recycler.item.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Draws [divider] between neighbouring items of a linear list (after every item but the last). */
class DividerDecoration(private val divider: Drawable?) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || position == state.itemCount - 1) return
        if (horizontal(parent)) outRect.right = d.intrinsicWidth else outRect.bottom = d.intrinsicHeight
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position == state.itemCount - 1) continue
            if (horizontal(parent)) {
                d.setBounds(child.right, child.top, child.right + d.intrinsicWidth, child.bottom)
            } else {
                d.setBounds(child.left, child.bottom, child.right, child.bottom + d.intrinsicHeight)
            }
            d.draw(c)
        }
    }
}

internal fun horizontal(parent: RecyclerView) =
    (parent.layoutManager as? LinearLayoutManager)?.orientation == LinearLayoutManager.HORIZONTAL
