// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not the library itself.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Pull-to-refresh around one content view. When the content is at its top, pulling down moves
 * it (at half the finger's speed) and shows the header; letting go past the header's height
 * starts a refresh and calls the listener; finishRefresh slides everything back.
 */
class SmartRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), RefreshLayout, RefreshKernel {

    private var header: RefreshHeader? = null
    private var listener: OnRefreshListener? = null
    private var enableRefresh = true
    private var state = RefreshState.None
    private var offset = 0
    private var downY = 0f
    private var dragging = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val minTrigger = (60 * resources.displayMetrics.density).toInt()

    private val headerHeight get() = header?.getView()?.height?.takeIf { it > 0 } ?: minTrigger
    private val content: View? get() = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== header?.getView() }

    fun setRefreshHeader(header: RefreshHeader): SmartRefreshLayout {
        this.header?.let { removeView(it.getView()) }
        this.header = header
        addView(header.getView(), 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
        header.onInitialized(this, headerHeight, headerHeight * 2)
        return this
    }

    fun setOnRefreshListener(listener: OnRefreshListener): SmartRefreshLayout {
        this.listener = listener
        return this
    }

    override fun setEnableRefresh(enabled: Boolean): SmartRefreshLayout {
        enableRefresh = enabled
        return this
    }

    override fun finishRefresh(): SmartRefreshLayout {
        if (state == RefreshState.Refreshing) {
            val delay = header?.onFinish(this, true) ?: 0
            changeState(RefreshState.RefreshFinish)
            postDelayed({
                // The header and content jump back to 0 in one step here, while the library
                // animates this rebound over a short duration.
                moveTo(0, false)
                changeState(RefreshState.None)
            }, delay.toLong())
        }
        return this
    }

    override fun getRefreshLayout(): RefreshLayout = this

    fun getState() = state

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downY = ev.y; dragging = false }
            MotionEvent.ACTION_MOVE -> if (canPull() && ev.y - downY > touchSlop && content?.canScrollVertically(-1) != true) {
                dragging = true
            }
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downY = ev.y; return canPull() }
            MotionEvent.ACTION_MOVE -> if (canPull()) {
                dragging = true
                moveTo(((ev.y - downY) / 2).toInt().coerceAtLeast(0), true)
                changeState(if (offset >= headerHeight) RefreshState.ReleaseToRefresh else RefreshState.PullDownToRefresh)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                if (state == RefreshState.ReleaseToRefresh) startRefresh() else {
                    // A pull released short of the trigger also snaps straight back without
                    // animation in this stub, unlike the library, which animates the rebound.
                    moveTo(0, false)
                    changeState(RefreshState.None)
                }
            }
        }
        return true
    }

    private fun canPull() = enableRefresh && isEnabled &&
        (state == RefreshState.None || state == RefreshState.PullDownToRefresh || state == RefreshState.ReleaseToRefresh)

    private fun startRefresh() {
        // The content jumps to the header height at once here, while the library animates the
        // spinner up to it before refreshing.
        moveTo(headerHeight, false)
        header?.onReleased(this, headerHeight, headerHeight * 2)
        header?.onStartAnimator(this, headerHeight, headerHeight * 2)
        changeState(RefreshState.Refreshing)
        listener?.onRefresh(this)
    }

    private fun moveTo(value: Int, isDragging: Boolean) {
        offset = value
        content?.translationY = value.toFloat()
        header?.getView()?.translationY = (value - headerHeight).toFloat()
        header?.onMoving(isDragging, value.toFloat() / headerHeight, value, headerHeight, headerHeight * 2)
    }

    private fun changeState(newState: RefreshState) {
        if (newState != state) {
            val old = state
            state = newState
            header?.onStateChanged(this, old, newState)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        header?.getView()?.translationY = (offset - headerHeight).toFloat()
    }
}
