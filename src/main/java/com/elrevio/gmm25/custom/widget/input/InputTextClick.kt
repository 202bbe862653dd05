/*
 * Wraps a non-typing text field that works as a clickable selector. The init block inflates the
 * layout, reads android:hint, and turns each gain of focus on the inner field into a call to the
 * listener stored by setOnClickListener. The displayed text and a separate value are held apart,
 * so callers can show one string and keep another.
 */
package com.elrevio.gmm25.custom.widget.input

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class InputTextClick @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var hint: String? = ""
    private var clickListener: OnClickListener? = null
    /**
     * This is held separately from the displayed text; getValue maps null to an empty string.
     */
    private var value: String? = null

    init {
        inflateLayout()
        readAttributes(attrs)
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.widget_input_click, this, true)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val arr = context.obtainStyledAttributes(
            attrs,
            R.styleable.InputTextClick, 0, 0
        )
        try {
            // getString returns null when the attribute is absent, and applyAttributes maps that
            // null to an empty hint.
            hint = arr.getString(R.styleable.InputTextClick_android_hint)
        } finally {
            // Recycling in finally releases the array even if reading fails.
            arr.recycle()
        }
        applyAttributes()
    }

    private fun applyAttributes() {
        findViewById<TextInputLayout>(ViewIds.Ids.textInput).hint = hint ?: ""
        findViewById<TextInputEditText>(ViewIds.Ids.editInput).inputType = InputType.TYPE_NULL
        findViewById<TextInputEditText>(ViewIds.Ids.editInput).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if(hasFocus){
                    // The wrapper itself, not the inner field, is passed as the clicked view. The
                    // callback fires only when focus is gained, so tapping again while the field
                    // is focused does nothing until focus leaves.
                    clickListener?.onClick(this)
                }
            }
    }


    /**
     * super is not called, so the listener never attaches to the FrameLayout itself and is only
     * reached through focus.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        clickListener = listener
    }

    fun setText(text: String){
        findViewById<TextInputEditText>(ViewIds.Ids.editInput).setText(text)
    }

    fun getText(): String{
        return findViewById<TextInputEditText>(ViewIds.Ids.editInput).text.toString()
    }

    fun setValue(value: String?){
        this.value = value
    }

    fun getValue(): String{
        return value ?: ""
    }

    override fun clearFocus() {
        // Clearing focus lets the next tap regain focus and fire the listener again.
        findViewById<TextInputEditText>(ViewIds.Ids.editInput).clearFocus()
    }
}
