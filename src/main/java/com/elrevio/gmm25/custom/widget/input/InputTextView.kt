/*
 * Wraps a material text field that is configured from XML. The init block reads hint, inputType,
 * flag, maxLength and drawableLeft once into fields. applyAttributes then pushes those fields onto
 * the inner layout and edit field. setText and getText reach the edit field directly, and getText
 * trims the result.
 */
package com.elrevio.gmm25.custom.widget.input

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class InputTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var hint: String? = ""
    private var flag: Boolean = false
    private var maxLength: Int = 0
    private var drawable: Drawable? = null
    private var inputType: Int = InputType.TYPE_CLASS_TEXT

    init {
        inflateLayout()
        readAttributes(attrs)
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.widget_input, this, true)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val arr = context.obtainStyledAttributes(
            attrs,
            R.styleable.InputTextView, 0, 0
        )
        try {
            hint = arr.getString(R.styleable.InputTextView_android_hint)
            // If the attribute is absent, the type defaults to plain text.
            inputType = arr.getInt(R.styleable.InputTextView_android_inputType, InputType.TYPE_CLASS_TEXT)
            flag = arr.getBoolean(R.styleable.InputTextView_flag, false)
            // The default of 0 means no length limit is applied.
            maxLength = arr.getInt(R.styleable.InputTextView_android_maxLength, 0)
            drawable = arr.getDrawable(R.styleable.InputTextView_android_drawableLeft)
        } finally {
            arr.recycle()
        }
        applyAttributes()
    }

    private fun applyAttributes() {
        findViewById<TextInputLayout>(ViewIds.Ids.textInput).hint = hint ?: ""
        findViewById<TextInputEditText>(ViewIds.Ids.editInput).inputType = inputType

        if (maxLength > 0) {
            // Using += appends to the existing filters rather than replacing them. For example, a
            // maxLength of 10 adds LengthFilter(10), which drops any input beyond 10 characters.
            findViewById<TextInputEditText>(ViewIds.Ids.editInput).filters += InputFilter.LengthFilter(maxLength)
        }

        if (drawable != null) {
            // The drawable goes on the left at its intrinsic size, and the nulls leave the other
            // sides without a drawable.
            findViewById<TextInputEditText>(ViewIds.Ids.editInput).setCompoundDrawablesWithIntrinsicBounds(
                drawable,
                null,
                null,
                null
            )
        }
    }

    fun setText(text: String) {
        findViewById<TextInputEditText>(ViewIds.Ids.editInput).setText(text)
    }


    fun getText(): String {
        // Leading and trailing whitespace is removed, so "  abc " becomes "abc", and null text
        // yields an empty string.
        return findViewById<TextInputEditText>(ViewIds.Ids.editInput).text?.trim()?.toString() ?: ""
    }

}
