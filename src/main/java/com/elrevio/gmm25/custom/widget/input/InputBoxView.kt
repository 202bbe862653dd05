/*
 * General text field with a label above it, set up from XML attributes: hint, input type, maximum
 * length and a left icon are read once in the constructor and copied onto the inner edit field.
 * Inflation must come before reading the attributes, because binding looks up children of the
 * inflated layout. Text goes in unchanged through setText, and getText returns it trimmed.
 */
package com.elrevio.gmm25.custom.widget.input

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.google.android.material.textfield.TextInputEditText

class InputBoxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var labelText: String? = null
    /**
     * Used when the attribute is absent.
     */
    private var inputType: Int = InputType.TYPE_CLASS_TEXT
    private var hasBorder: Boolean = false
    private var maxLength: Int = 0
    private var iconDrawable: Drawable? = null

    init {
        inflateLayout()
        readAttributes(attrs)
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.widget_input_box, this, true)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.InputBoxView, 0, 0)
        try {
            labelText = ta.getString(R.styleable.InputBoxView_android_hint)
            // The attribute value is applied to the edit field as given; TYPE_CLASS_TEXT is the
            // fallback.
            inputType = ta.getInt(R.styleable.InputBoxView_android_inputType, InputType.TYPE_CLASS_TEXT)
            hasBorder = ta.getBoolean(R.styleable.InputBoxView_hasBorder, false)
            // 0, the default, means no length limit is added.
            maxLength = ta.getInt(R.styleable.InputBoxView_android_maxLength, 0)
            iconDrawable = ta.getDrawable(R.styleable.InputBoxView_android_drawableLeft)
        } finally {
            ta.recycle()
        }

        bindViews()
    }

    private fun bindViews() {

        //label
        findViewById<TextView>(ViewIds.Ids.textLabel).text = labelText ?: ""

        //input type
        findViewById<TextInputEditText>(ViewIds.Ids.editInput).apply {
            this.inputType = this@InputBoxView.inputType
        }

        // Appends to the field's existing filters rather than replacing them, so any filters from
        // the layout stay. For example, maxLength 10 adds LengthFilter(10), which cuts input
        // longer than ten characters.
        if (maxLength > 0) {
            val filters = findViewById<TextInputEditText>(ViewIds.Ids.editInput).filters
            findViewById<TextInputEditText>(ViewIds.Ids.editInput).filters =
                filters + InputFilter.LengthFilter(maxLength)
        }

        // icon
        if (iconDrawable != null) {
            // The icon goes on the left at its intrinsic size; the other three sides are cleared.
            findViewById<TextInputEditText>(ViewIds.Ids.editInput).setCompoundDrawablesWithIntrinsicBounds(
                iconDrawable, null, null, null
            )
        }
    }

    fun setText(text: String) {
        findViewById<TextInputEditText>(ViewIds.Ids.editInput).setText(text)
    }

    fun getText(): String {
        // Leading and trailing whitespace is removed, so "  abc " comes back as "abc". A null
        // editable yields an empty string.
        return findViewById<TextInputEditText>(ViewIds.Ids.editInput).text?.trim()?.toString() ?: ""
    }
}
