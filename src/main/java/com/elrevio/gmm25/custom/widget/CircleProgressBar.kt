/*
 * Draws a round-capped arc that spins as an indeterminate progress indicator. Its stroke, color,
 * duration and step count come from xml attributes and resources, and measuring keeps it square.
 * beginSpinning chains animStep cycles: in each one the arc's leading edge grows while it rotates,
 * then its trailing edge catches up while it rotates further. The animators write startAngle,
 * sweepAngle and arcRotation and invalidate, and onDraw reads those values. Spinning starts on
 * attach or when made visible, and stops on detach or when hidden.
 */
package com.elrevio.gmm25.custom.widget

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.elrevio.gmm25.R

class CircleProgressBar
@JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /////////////////////////////////////////////////////////////////////////
    // Variables
    /////////////////////////////////////////////////////////////////////////

    val RESETTING_ANGLE = 620
    // The chained cycles of the current run; it is null after stopSpinning and replaced on each
    // beginSpinning.
    private var animatorSet: AnimatorSet? = null

    // Shortest arc in degrees: each cycle grows the sweep from this value and shrinks it back to
    // it.
    private val baseSweep = 15f
    private var startAngle: Float = 0.toFloat()
    private var strokeWidth: Float = 0.toFloat()
    private var sweepAngle: Float = 0.toFloat()
    private var arcBounds: RectF? = null
    // Extra rotation set by the rotate animators; over a full run of animStep cycles it climbs
    // from 0 to 720 degrees.
    private var arcRotation: Float = 0.toFloat()
    private var size: Int = 0
    private var animDuration: Int = 0
    // Number of cycles per run; the integer duration maths divides by it, so a value of zero would
    // throw.
    private var animStep: Int = 0

    private var paint: Paint? = null
    private var color: Int = 0


    init {

        initAttributes(attrs, defStyle)
    }

    /**
     * Initialize the view with the attributes obtained from xml
     *
     * @param attrs
     * @param defStyle
     */
    protected fun initAttributes(attrs: AttributeSet?, defStyle: Int) {

        // Initialize
        this.paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Created here, before any measure or draw, because updateArcBounds and onDraw dereference
        // it with !!.
        this.arcBounds = RectF()

        // Load resources
        val r = this.resources

        // Obtain defined attributes
        val array = this.context.obtainStyledAttributes(
                attrs, R.styleable.CircleProgressBar, defStyle, 0
        )

        this.strokeWidth = array.getDimensionPixelSize(
                R.styleable.CircleProgressBar_progressStrokeWidth,
                r.getDimensionPixelSize(R.dimen.progress_strokeWidth_large)
        ).toFloat()

        this.color = array.getColor(
                R.styleable.CircleProgressBar_progressColor,
                ContextCompat.getColor(this.context, R.color.colorRed)
        )

        this.animDuration = array.getInteger(
                R.styleable.CircleProgressBar_progressAnimDuration,
                r.getInteger(R.integer.progress_anim_duration)
        )

        this.animStep = r.getInteger(R.integer.progress_anim_step)
        this.startAngle = r.getInteger(R.integer.progress_start_angle).toFloat()

        // Recycle it
        array.recycle()

        // Configure
        this.configurePaint()
    }

    private fun configurePaint() {
        this.paint!!.color = this.color
        this.paint!!.style = Paint.Style.STROKE
        this.paint!!.strokeWidth = this.strokeWidth
        this.paint!!.strokeCap = Paint.Cap.ROUND
    }

    override fun onDraw(canvas: Canvas) {

        super.onDraw(canvas)
        // The arc starts at startAngle plus arcRotation and is not joined to the center.
        canvas.drawArc(
                this.arcBounds!!,
                this.startAngle + this.arcRotation,
                this.sweepAngle, false, this.paint!!
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val hPadding = this.paddingLeft + this.paddingRight
        val vPadding = this.paddingTop + this.paddingBottom

        val w = this.measuredWidth - hPadding
        val h = this.measuredHeight - vPadding

        // Set the size to the smallest dimension
        this.size = if (w >= h) h else w
        // Example: a measured 200x120 view with 10 px padding on every side gives w 180, h 100 and
        // size 100, so the view becomes 120x120.
        this.setMeasuredDimension(this.size + hPadding, this.size + vPadding)

        this.updateArcBounds()
    }

    // Insets the arc by the stroke width so the round stroke stays inside the view; with no
    // padding, size 100 and stroke 4, the bounds are (4, 4, 96, 96).
    private fun updateArcBounds() {

        val paddingLeft = this.paddingLeft.toFloat()
        val paddingTop = this.paddingTop.toFloat()

        this.arcBounds!!.set(
                paddingLeft + this.strokeWidth,
                paddingTop + this.strokeWidth,
                this.size - paddingLeft - this.strokeWidth,
                this.size - paddingTop - this.strokeWidth
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

        super.onSizeChanged(w, h, oldw, oldh)

        // Unlike in onMeasure, w and h here include padding, so size becomes the smaller full
        // dimension.
        val size = if (w >= h) h else w
        this.size = size
        this.updateArcBounds()
    }

    // Example with animStep 4: maxSweepAngle is 360*3/4+15 = 285 and maxStartAngle is 270, so step
    // 1 starts at -90+270 = 180; each animator runs for animDuration/4/2 ms.
    private fun buildCycle(step: Float): AnimatorSet {
        val maxSweepAngle = (360f * (this.animStep - 1) / this.animStep) + this.baseSweep
        val maxStartAngle = maxSweepAngle - this.baseSweep
        val startAngle = -90f + maxStartAngle * step

        val frontEndAnimator = ValueAnimator.ofFloat(this.baseSweep, maxSweepAngle).apply {
            duration = ((this@CircleProgressBar.animDuration / this@CircleProgressBar.animStep) / 2).toLong()
            interpolator = DecelerateInterpolator(1f)
            addUpdateListener { animation ->
                sweepAngle = animation.animatedValue as Float
                invalidate()
            }

            addListener(object : FrontEndCancelListener(this) {})
        }

        // Covers the first half of this step's share of 720 degrees; for step 1 of 4 it rotates
        // from 180 to 270.
        val rotate1Animator = ValueAnimator.ofFloat(
                720f * step / this.animStep,
                720f * (step + 0.5f) / this.animStep,
        ).apply {
            duration = ((this@CircleProgressBar.animDuration / this@CircleProgressBar.animStep) / 2).toLong()
            interpolator = LinearInterpolator()
            addUpdateListener { animation -> arcRotation = animation.animatedValue as Float }

            addListener(object : Rotate1CancelListener(this) {})
        }

        // The local startAngle shadows the field, and the field moves forward by maxSweepAngle
        // minus baseSweep.
        val backEndAnimator = ValueAnimator.ofFloat(startAngle, startAngle + maxSweepAngle - this.baseSweep).apply {
            duration = ((this@CircleProgressBar.animDuration / this@CircleProgressBar.animStep) / 2).toLong()
            interpolator = DecelerateInterpolator(1f)
            addUpdateListener { animation ->
                this@CircleProgressBar.startAngle = animation.animatedValue as Float
                // The trailing edge catches up: the sweep is maxSweepAngle at the start and
                // baseSweep at the end.
                sweepAngle = maxSweepAngle - this@CircleProgressBar.startAngle + startAngle
                invalidate()

                // Once the start angle passes RESETTING_ANGLE, the whole run is rebuilt and
                // restarted from this update listener; with animStep 4, step 2 moves it from 450
                // to 720, so the restart happens partway through that step.
                if (this@CircleProgressBar.startAngle > RESETTING_ANGLE) {
                    beginSpinning()
                }
            }

            addListener(object : BackEndCancelListener(this) {})
        }

        val rotate2Animator = ValueAnimator.ofFloat(
                720f * (step + 0.5f) / animStep,
                720f * (step + 1) / animStep
        ).apply {
            duration = ((this@CircleProgressBar.animDuration / this@CircleProgressBar.animStep) / 2).toLong()
            interpolator = LinearInterpolator()
            addUpdateListener { animation -> arcRotation = animation.animatedValue as Float }

            addListener(object : Rotate2CancelListener(this) {})
        }

        // Within a cycle, the growth and the first rotation run together; the trailing-edge motion
        // and the second rotation then run together once the first rotation ends.
        val cycleSet = AnimatorSet().apply {
            play(frontEndAnimator).with(rotate1Animator)
            play(backEndAnimator).with(rotate2Animator).after(rotate1Animator)
        }

        return cycleSet
    }

    /**
     * Starts spinning
     */
    fun beginSpinning() {
        // The start angle is reset before any cycle is built, and a set that is still running is
        // cancelled so the old run stops driving the shared fields.
        startAngle = resources.getInteger(R.integer.progress_start_angle).toFloat()
        this.animatorSet?.let {
            if (it.isRunning) it.cancel()
        }

        this.sweepAngle = baseSweep

        this.animatorSet = AnimatorSet()

        var prevCycle: AnimatorSet? = null
        // Each cycle is played after the previous one, so the cycles run in step order.
        for (i in 0 until this.animStep) {
            val cycle = buildCycle(i.toFloat())

            this.animatorSet!!.play(cycle).apply {
                prevCycle?.let { after(it) }
            }

            prevCycle = cycle
        }

        this.animatorSet!!.start()
    }

    /**
     * Starts spinning
     */
    fun startSpinning() {
        this.beginSpinning()
    }

    /**
     * Stops spinning
     */
    fun stopSpinning() {
        // Does nothing when no run exists; otherwise it cancels the run, drops its listeners and
        // clears the reference so a later start builds a new one.
        this.animatorSet?.let {
            it.cancel()
            it.removeAllListeners()
            this.animatorSet = null
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        this.startSpinning()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        this.stopSpinning()
    }

    override fun setVisibility(visibility: Int) {
        val currentVisibility = getVisibility()
        super.setVisibility(visibility)

        // Only an actual change has an effect: becoming VISIBLE restarts spinning, and GONE or
        // INVISIBLE stops it.
        if (visibility != currentVisibility) {

            if (visibility == View.VISIBLE) {
                this.beginSpinning()
            } else if (visibility == View.GONE || visibility == View.INVISIBLE) {
                stopSpinning()
            }
        }
    }
}
