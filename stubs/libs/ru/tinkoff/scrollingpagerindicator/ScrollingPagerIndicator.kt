// Stand-in for ru.tinkoff.scrollingpagerindicator (ScrollingPagerIndicator), not the library: only what the app calls.
package ru.tinkoff.scrollingpagerindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws one dot per item of the attached RecyclerView's adapter, the first visible item's dot
 * highlighted.
 */
class ScrollingPagerIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = context.resources.displayMetrics.density
    private val dotSize = 6 * density
    private val spacing = 4 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Dot colours and sizes are fixed in this stub and the XML attributes are ignored, while the
     * library reads them from its spi_ attributes.
     */
    private val dotColor = Color.parseColor("#9E9E9E")
    private val selectedDotColor = Color.parseColor("#EC407A")

    private var recyclerView: RecyclerView? = null
    private var observedAdapter: RecyclerView.Adapter<*>? = null

    private var dotCount = 0
    private var selectedPosition = 0

    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = update()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = update()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = update()
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = update()
    }

    fun attachToRecyclerView(recyclerView: RecyclerView) {
        detachFromRecyclerView()
        this.recyclerView = recyclerView
        observedAdapter = recyclerView.adapter?.also { it.registerAdapterDataObserver(dataObserver) }
        recyclerView.addOnScrollListener(scrollListener)
        update()
    }

    private fun detachFromRecyclerView() {
        observedAdapter?.unregisterAdapterDataObserver(dataObserver)
        recyclerView?.removeOnScrollListener(scrollListener)
        observedAdapter = null
        recyclerView = null
    }

    private fun update() {
        val count = recyclerView?.adapter?.itemCount ?: 0
        val first = (recyclerView?.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        val selected = if (count == 0) 0 else first.coerceIn(0, count - 1)
        if (count != dotCount) {
            dotCount = count
            selectedPosition = selected
            requestLayout()
            invalidate()
        } else if (selected != selectedPosition) {
            selectedPosition = selected
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = if (dotCount == 0) 0 else (dotCount * dotSize + (dotCount - 1) * spacing).toInt()
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(dotSize.toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val contentWidth = if (dotCount == 0) 0f else dotCount * dotSize + (dotCount - 1) * spacing
        var x = (width - contentWidth) / 2 + dotSize / 2
        val y = height / 2f
        // This stub draws one dot for every item, while the library shows only a window of visible
        // dots (spi_visibleDotCount) and scrolls that window.
        for (i in 0 until dotCount) {
            paint.color = if (i == selectedPosition) selectedDotColor else dotColor
            canvas.drawCircle(x, y, dotSize / 2, paint)
            x += dotSize + spacing
        }
    }
}
