package com.elrevio.gmm25.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.elrevio.gmm25.R
import com.scwang.smartrefresh.layout.api.RefreshHeader as f_2
import com.scwang.smartrefresh.layout.api.RefreshKernel as h_2
import com.scwang.smartrefresh.layout.api.RefreshLayout as i
import com.scwang.smartrefresh.layout.constant.RefreshState as b_2
import com.scwang.smartrefresh.layout.constant.SpinnerStyle as c_2

class RefreshHeaderView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), f_2 {

    override fun getView(): View = this
    override fun getSpinnerStyle() = c_2.Translate

    /**
     * The callbacks from here down do nothing beyond returning constants, 0 and false, so the
     * header only shows its inflated layout.
     */
    override fun a(isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int,
        extendHeight: Int) = Unit

    override fun a(kernel: h_2, offset: Int, extendHeight: Int) = Unit
    override fun b(refreshLayout: i, offset: Int, extendHeight: Int) = Unit
    override fun a(refreshLayout: i, offset: Int, extendHeight: Int) = Unit
    override fun a(percent: Float, offset: Int, extendHeight: Int) {}
    override fun a(refreshLayout: i, success: Boolean) = 0
    override fun a(refreshLayout: i, oldState: b_2, newState: b_2) = Unit
    override fun a() = false
    override fun setPrimaryColors(vararg colors: Int) = Unit

    init {
        initView()
    }

    private fun initView() {
        // Passing this as root attaches the inflated layout to this FrameLayout.
        FrameLayout.inflate(context, R.layout.widget_refresh_header, this)
    }
}
