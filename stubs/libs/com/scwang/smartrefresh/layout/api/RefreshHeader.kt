// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not the library itself.
package com.scwang.smartrefresh.layout.api

import android.view.View
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

/**
 * The view shown above the content while it is pulled down; what each callback reports is said
 * on it.
 */
interface RefreshHeader {
    fun getView(): View
    fun getSpinnerStyle(): SpinnerStyle
    fun setPrimaryColors(vararg colors: Int)

    /** Set up: the layout's kernel, the header height and the furthest pull. */
    fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int)

    /** The pull moved: dragging or settling, pulled fraction of the height, offset in px. */
    fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int)

    /** Released far enough: the refresh starts. */
    fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int)

    /** The refresh animation starts (right after the release). */
    fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int)

    /** Sideways drag while pulled (only if the header supports it). */
    fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int)

    /** The refresh finished; returns how long (ms) to keep the header before it slides away. */
    fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int

    /** The state changed. */
    fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState)

    /** Whether the header follows sideways drags. */
    fun isSupportHorizontalDrag(): Boolean
}
