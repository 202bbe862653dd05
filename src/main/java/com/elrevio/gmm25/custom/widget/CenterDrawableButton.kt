package com.elrevio.gmm25.custom.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.elrevio.gmm25.R
import com.elrevio.gmm25.util.DrawableUtils
import java.util.Locale
import java.util.StringTokenizer
import kotlin.math.max

/**
 * A small button extension that centers the left/right drawable together with the title.
 *
 * Key features:
 *
 *  * button with a drawable at the center of the title on the left/right side
 *  * button with a drawable on the left/right side and a long text title
 *  * support alignment rules of the drawable when the button has customized padding
 *
 *
 * Notes:
 *
 *  * Recommended to use [setCompoundDrawablesWithIntrinsicBounds] for loading drawables dynamically.
 *  * When used in XML, the [loadAttributes] method will apply the drawable for the provided resource.
 */
class CenterDrawableButton : AppCompatButton {

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        loadAttributes(attrs)
    }

    private var textBounds: Rect? = null
    /** Cached the left padding to support dynamic text setting.  */
    private var leftPadding: Int = 0
    /** Cached the right padding to support dynamic text setting.  */
    private var rightPadding: Int = 0
    /** Cached the resource id associated with the left drawable. */
    private var leftDrawableRes = -1
    /** Cached the resource id associated with the right drawable. */
    private var rightDrawableRes = -1

    private var topDrawableRes = -1
    private var bottomDrawableRes = -1

    private fun loadAttributes(attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.CenterDrawableButton,
            0,
            0
        )
        try {
            leftDrawableRes =
                a.getResourceId(R.styleable.CenterDrawableButton_leftDrawable, -1)
            rightDrawableRes =
                a.getResourceId(R.styleable.CenterDrawableButton_rightDrawable, -1)
            topDrawableRes =
                a.getResourceId(R.styleable.CenterDrawableButton_topDrawable, -1)
            bottomDrawableRes =
                a.getResourceId(R.styleable.CenterDrawableButton_bottomDrawable, -1)
        } finally {
            a.recycle()
        }
        val leftDrawable =
            if (leftDrawableRes != -1)
                DrawableUtils.getDrawable(
                    leftDrawableRes,
                    context
                )
            else null
        val topDrawable =
            if (topDrawableRes != -1)
                DrawableUtils.getDrawable(
                    topDrawableRes,
                    context
                )
            else null
        val rightDrawable =
            if (rightDrawableRes != -1)
                DrawableUtils.getDrawable(
                    rightDrawableRes,
                    context
                )
            else null
        val bottomDrawable =
            if (bottomDrawableRes != -1)
                DrawableUtils.getDrawable(
                    bottomDrawableRes,
                    context
                )
            else null
        setCompoundDrawablesWithIntrinsicBounds(
            leftDrawable,
            topDrawable,
            rightDrawable,
            bottomDrawable
        )
    }

    override fun setCompoundDrawablesWithIntrinsicBounds(
        left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?
    ) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
        refreshPadding()
    }

    override fun setCompoundDrawablesWithIntrinsicBounds(
        left: Int, top: Int, right: Int, bottom: Int
    ) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
        refreshPadding()
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        refreshPadding()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyCenteredPadding(w)
    }

    /** Updates the padding to account for the drawable positions.  */
    private fun refreshPadding() {
        applyCenteredPadding(measuredWidth)
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        leftPadding = left
        rightPadding = right
        refreshPadding()
    }

    private fun applyCenteredPadding(width: Int) {
        if (width == 0) return
        gravity = Gravity.CENTER
        val drawables = compoundDrawables
        if (drawables.size != 4) return
        val leftDrawable = drawables[0]
        val rightDrawable = drawables[2]
        if (leftDrawable == null && rightDrawable == null) return
        // Calculate the padding needed to center the drawable together with the text
        val textWidth = textWidth
        val drawablePadding = max(compoundDrawablePadding, 1)
        val horizontalPadding: Int
        if (leftDrawable != null && rightDrawable != null) {
            horizontalPadding =
                (width - leftDrawable.intrinsicWidth - rightDrawable.intrinsicWidth - textWidth - drawablePadding * 4) / 2
        } else if (leftDrawable != null) {
            horizontalPadding =
                (width - leftDrawable.intrinsicWidth - drawablePadding * 2 - textWidth) / 2
        } else {
            horizontalPadding =
                (width - rightDrawable.intrinsicWidth - drawablePadding * 2 - textWidth) / 2
        }
        super.setPadding(
            max(leftPadding, horizontalPadding), paddingTop,
            max(horizontalPadding, rightPadding), paddingBottom
        )
    }

    /**
     * @return width of the longest line of text
     */
    private val textWidth: Int
        get() {
            if (textBounds == null) textBounds = Rect()
            val line = longestLine()
            paint.getTextBounds(line, 0, line.length, textBounds)
            return textBounds?.width() ?: 0
        }

    private fun longestLine(): String {
        val textString =
            text.toString()
        if (textString.isEmpty()) {
            return ""
        }
        val textList = ArrayList<String>()
        val token = StringTokenizer(textString, "\n", false)
        while (token.hasMoreTokens()) {
            textList.add(token.nextToken())
        }
        if (textList.size == 1) {
            var textSingle = textList[0]
            if (isAllCaps) textSingle = textSingle.uppercase(Locale.getDefault())
            return textSingle
        }
        var longestTxt = textList[0]
        for (i in 0 until textList.size - 1) {
            if (textList[i + 1].length > longestTxt.length) {
                longestTxt = textList[i + 1]
            }
        }
        return if (isAllCaps) longestTxt.uppercase(Locale.getDefault()) else longestTxt
    }

    override fun isAllCaps(): Boolean {
        val method = transformationMethod
        return method?.javaClass?.simpleName == "AllCapsTransformationMethod"
    }
}
