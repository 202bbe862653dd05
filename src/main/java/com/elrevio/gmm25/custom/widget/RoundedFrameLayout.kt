/*
 * Clips each child's drawing to a rounded rectangle covering the whole view. The radius comes from
 * an xml attribute or defaults to 12 px. onSizeChanged rebuilds the clip path from the new size,
 * and drawChild applies the path around each child inside a save and restore. A change to
 * cornerRadius takes effect only at the next size change, because the path is built only there.
 */
package com.elrevio.gmm25.custom.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.elrevio.gmm25.R

/**
 * A FrameLayout which respects a rounded corner radius and clips
 * its children to its bounds.
 */
class RoundedFrameLayout
@JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /////////////////////////////////////////////////////////////////////////
    // Private Variables
    /////////////////////////////////////////////////////////////////////////

    private var clipPath: Path? = null
    private var bounds: RectF? = null

    /////////////////////////////////////////////////////////////////////////
    // Public Variables
    /////////////////////////////////////////////////////////////////////////

    /**
     * Corner radius of the layout.
     */
    var cornerRadius = 12f

    init {
        this.initAttributes(attrs)
    }

    /**
     * Initialize the view with the attributes obtained from xml.
     *
     * @param attrs Attributes
     */
    private fun initAttributes(attrs: AttributeSet?) {
        // Obtain defined attributes
        attrs?.let {
            // getDimension yields pixels and keeps the current radius when the attribute is
            // absent.
            val array = this.context.obtainStyledAttributes(it, R.styleable.RoundedFrameLayout)

            array?.let {
                // Load attributes and recycle immediately
                this.cornerRadius = it.getDimension(R.styleable.RoundedFrameLayout_cornerRadius, this.cornerRadius)
                it.recycle()
            }
        }

        this.clipPath = Path()
        this.bounds = RectF()

        // Clears the will-not-draw flag so that the view's own drawing pass is not skipped.
        this.setWillNotDraw(false)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Recalculate clip path
        if (this.clipPath != null) this.clipPath!!.reset()
        // The bounds span the full view from 0,0 to w,h, ignoring padding.
        if (this.bounds != null) this.bounds!!.set(0f, 0f, w.toFloat(), h.toFloat())
        if (this.clipPath != null)
            this.clipPath!!.addRoundRect(this.bounds!!, this.cornerRadius, this.cornerRadius, Path.Direction.CCW)
        if (this.clipPath != null) this.clipPath!!.close()
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        val state = canvas.save()
        // Relies on the path created in initAttributes.
        canvas.clipPath(this.clipPath!!)
        val result = super.drawChild(canvas, child, drawingTime)
        // Restoring removes this clip, so each child is clipped on its own and later drawing is
        // unaffected.
        canvas.restoreToCount(state)
        return result
    }
}
