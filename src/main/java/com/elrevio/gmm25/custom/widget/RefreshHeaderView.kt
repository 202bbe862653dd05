/*
 * Pull-to-refresh header for SmartRefreshLayout that only shows the static layout
 * widget_refresh_header; the drag, release, state, color and horizontal-drag callbacks all do
 * nothing, so it looks the same in every refresh state.
 */
package com.elrevio.gmm25.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.elrevio.gmm25.R
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

class RefreshHeaderView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), RefreshHeader {

    override fun getView(): View = this
    /**
     * Translate style moves the header down together with the content while it is pulled.
     */
    override fun getSpinnerStyle() = SpinnerStyle.Translate

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int,
        extendHeight: Int) = Unit

    override fun onInitialized(kernel: RefreshKernel, offset: Int, extendHeight: Int) = Unit
    override fun onReleased(refreshLayout: RefreshLayout, offset: Int, extendHeight: Int) = Unit
    override fun onStartAnimator(refreshLayout: RefreshLayout, offset: Int, extendHeight: Int) = Unit
    override fun onHorizontalDrag(percent: Float, offset: Int, extendHeight: Int) {}
    /**
     * Returns the delay in milliseconds before the header closes after a refresh; 0 closes it at
     * once.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean) = 0
    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) = Unit
    override fun isSupportHorizontalDrag() = false
    override fun setPrimaryColors(vararg colors: Int) = Unit

    init {
        initView()
    }

    private fun initView() {
        // Passing this as the root attaches the inflated layout as a child of the header.
        FrameLayout.inflate(context, R.layout.widget_refresh_header, this)
    }
}
