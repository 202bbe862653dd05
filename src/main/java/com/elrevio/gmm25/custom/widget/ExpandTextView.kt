package com.elrevio.gmm25.custom.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.elrevio.gmm25.R

class ExpandTextView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : TextView(context, attrs, defStyle) {

    /////////////////////////////////////////////////////////////////////////
    // Private Variables
    /////////////////////////////////////////////////////////////////////////

    private var collapsedHeight: Int = 0
    private var collapsedMaxLines: Int = 3
    private var animating: Boolean = false
    private var expanded: Boolean = false
    private var ellipsized: Boolean = false
    private var expandListener: OnExpandListener? = null
    private var expandInterpolator: TimeInterpolator = AccelerateDecelerateInterpolator()
    private var collapseInterpolator: TimeInterpolator = AccelerateDecelerateInterpolator()

    init {
        val typeface = ResourcesCompat.getFont(
                context, R.font.prompt_app
        )
        setTypeface(typeface)
        this.collapsedMaxLines = maxLines
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        super.onMeasure(
                widthMeasureSpec,
                // With no collapsed lines, not expanded and not animating, force a zero height.
                if (this.collapsedMaxLines == 0 && !this.expanded && !this.animating)
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY) else
                    heightMeasureSpec
        )
    }

    private fun postEllipsisCheck() {
        // Post check for ellipsis, this view must be measured first.
        post(object : Runnable {
            override fun run() {
                // Check if text has ellipsized
                val l = layout
                if (l != null) {
                    val lineCount = l.lineCount
                    if (lineCount > 0) {
                        ellipsized = l.getEllipsisCount(lineCount - 1) > 0
                    }
                }

                // Notify the listener of the ellipsizing state
                expandListener?.onEllipsisChanged(ellipsized)
            }
        })
    }

    /////////////////////////////////////////////////////////////////////////
    // Public API
    /////////////////////////////////////////////////////////////////////////

    /**
     * Toggle between expand and collapse
     */
    fun toggle() {
        if (this.expanded) this.collapse() else this.expand()
    }

    /**
     * Refresh ellipsis check, in case the text is changed dynamically while the view is active.
     */
    fun refreshEllipsis() {
        this.postEllipsisCheck()
    }

    /**
     * Expand this view, if allowed.
     *
     * @return True if the expansion process is started, false otherwise
     */
    fun expand(): Boolean {
        // Whether we are currently in a state which can not be expanded
        val cannotExpand = this.expanded || this.animating

        // Cannot expand for various reasons. Usually because we are already expanded
        if (cannotExpand || this.maxLines < 0) return false

        // Notify user that expand is about to start
        this.expandListener?.onExpandStart()

        // Initial measurement
        this.measure(
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )

        // This is our initial height
        this.collapsedHeight = measuredHeight

        // Set maxlines to MAX Integer
        this.animating = true
        this.maxLines = Integer.MAX_VALUE

        // Get the height of the fully expanded view
        this.measure(
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        val fullHeight = measuredHeight
        ValueAnimator.ofInt(
                this.collapsedHeight, fullHeight
        ).apply {
            addUpdateListener { animation ->
                setHeight(animation.animatedValue as Int)
            }

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Re-apply maxHeight
                    maxHeight = Integer.MAX_VALUE
                    minHeight = 0
                    val layoutParams = layoutParams
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    this@ExpandTextView.layoutParams = layoutParams

                    // Mark as expanded
                    this@ExpandTextView.expanded = true
                    this@ExpandTextView.animating = false
                }
            })
            interpolator = this@ExpandTextView.expandInterpolator
        }.setDuration(400).start()

        return true
    }

    /**
     * Collapse this view, if allowed.
     *
     * @return True if the collapsing process is started, false otherwise
     */
    fun collapse(): Boolean {
        // Whether we are currently in a state which can not be collapsed
        val cannotExpand = !this.expanded || this.animating

        // Cannot collapse for various reasons. Usually because we are already collapsed
        if (cannotExpand || this.collapsedMaxLines < 0) return false

        // Notify user that collapse is about to start
        this.expandListener?.onCollapseStart()

        // This is currently our full height
        val fullHeight = measuredHeight
        this.animating = true
        ValueAnimator.ofInt(fullHeight, this.collapsedHeight).apply {
            addUpdateListener { animation -> setHeight(animation.animatedValue as Int) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Mark as collapsed
                    this@ExpandTextView.expanded = false
                    this@ExpandTextView.animating = false

                    // Re-apply old maxlines count
                    this@ExpandTextView.maxLines = this@ExpandTextView.collapsedMaxLines
                    val layoutParams = layoutParams
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    this@ExpandTextView.layoutParams = layoutParams
                }
            })
            interpolator = this@ExpandTextView.collapseInterpolator
        }.setDuration(400).start()

        return true
    }

    /**
     * Sets the [ExpandTextView.OnExpandListener] for this view.
     *
     * @param onExpandListener
     */
    fun setOnExpandListener(onExpandListener: OnExpandListener) {
        this.expandListener = onExpandListener
    }

    /////////////////////////////////////////////////////////////////////////
    // Nested type
    /////////////////////////////////////////////////////////////////////////

    /**
     * Listener for being notified about expanding and collapsing states
     */
    interface OnExpandListener {
        fun onExpandStart()
        fun onCollapseStart()
        fun onEllipsisChanged(hasEllipsis: Boolean)
    }
}
