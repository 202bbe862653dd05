package com.elrevio.gmm25

import org.junit.Assert.assertEquals
import org.junit.Test

// The custom views read their attributes by index (custom/widget): the styleables that aapt makes
// from res/values/attrs.xml must keep those indices.
class StyleableOrderTest {

    @Test
    fun circleProgressBarReadsDurationColorWidth() {
        assertEquals(0, R.styleable.CircleProgressBar_progressAnimDuration)
        assertEquals(1, R.styleable.CircleProgressBar_progressColor)
        assertEquals(2, R.styleable.CircleProgressBar_progressStrokeWidth)
    }

    @Test
    fun stateLayoutViewReadsButtonDescriptionImageText() {
        assertEquals(0, R.styleable.StateLayoutView_buttonState)
        assertEquals(1, R.styleable.StateLayoutView_descriptionState)
        assertEquals(2, R.styleable.StateLayoutView_imageState)
        assertEquals(3, R.styleable.StateLayoutView_textState)
    }

    @Test
    fun centerDrawableButtonReadsBottomLeftRightTop() {
        assertEquals(0, R.styleable.CenterDrawableButton_bottomDrawable)
        assertEquals(1, R.styleable.CenterDrawableButton_leftDrawable)
        assertEquals(2, R.styleable.CenterDrawableButton_rightDrawable)
        assertEquals(3, R.styleable.CenterDrawableButton_topDrawable)
    }

    @Test
    fun inputViewsReadHintLengthIconTypeFlag() {
        assertEquals(0, R.styleable.InputBoxView_android_hint)
        assertEquals(1, R.styleable.InputBoxView_android_maxLength)
        assertEquals(2, R.styleable.InputBoxView_android_drawableLeft)
        assertEquals(3, R.styleable.InputBoxView_android_inputType)
        assertEquals(4, R.styleable.InputBoxView_hasBorder)
        assertEquals(0, R.styleable.InputTextView_android_hint)
        assertEquals(1, R.styleable.InputTextView_android_maxLength)
        assertEquals(2, R.styleable.InputTextView_android_drawableLeft)
        assertEquals(3, R.styleable.InputTextView_android_inputType)
        assertEquals(4, R.styleable.InputTextView_flag)
        assertEquals(0, R.styleable.InputBoxClickView_android_hint)
        assertEquals(0, R.styleable.InputBoxGenderView_android_hint)
        assertEquals(0, R.styleable.InputTextClick_android_hint)
        assertEquals(0, R.styleable.RoundedFrameLayout_cornerRadius)
    }
}
