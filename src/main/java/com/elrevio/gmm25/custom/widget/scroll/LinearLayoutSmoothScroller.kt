/*
 * Makes smoothScrollToPosition run a LinearSmoothScroller that snaps vertically to the start. The
 * scroller asks the enclosing manager for its scroll direction, so it follows that manager's
 * orientation and reverse layout setting.
 */
package com.elrevio.gmm25.custom.widget.scroll

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class LinearLayoutSmoothScroller :LinearLayoutManager{

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * A new scroller is made for each call, and state is not used.
     */
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val linearSmoothScroller = Scroller(recyclerView.context)
        linearSmoothScroller.targetPosition = position
        startSmoothScroll(linearSmoothScroller)
    }

    // Scrolls so that the target item lines up with the start of the list.
    private inner class Scroller(context: Context) : LinearSmoothScroller(context) {
        /**
         * Only the vertical snap changes; horizontal scrolling keeps the default snap.
         */
        override fun getVerticalSnapPreference(): Int {
            return LinearSmoothScroller.SNAP_TO_START
        }
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@LinearLayoutSmoothScroller
                .computeScrollVectorForPosition(targetPosition)

        }

    }
}
