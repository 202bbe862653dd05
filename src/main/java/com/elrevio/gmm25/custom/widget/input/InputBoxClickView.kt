/*
 * Shows a label over an edit field that acts as a tap target: typing is turned off, and both a tap
 * and gaining focus call whatever listener was passed to the overridden setOnClickListener. The
 * constructor inflates the layout first and only then reads the hint attribute and binds the
 * views, because binding looks up children of the inflated layout. Shown text (setText/getText)
 * goes through the edit field. The setValue/getValue string is held in a separate private field
 * that the views never read.
 */
package com.elrevio.gmm25.custom.widget.input

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.google.android.material.textfield.TextInputEditText

class InputBoxClickView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var labelText: String? = null
    private var clickListener: OnClickListener? = null
    private var value: String? = null

    init {
        inflateLayout()
        readAttributes(attrs)
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.widget_input_box_click, this, true)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.InputBoxClickView, 0, 0)
        try {
            labelText = ta.getString(R.styleable.InputBoxClickView_android_hint)
        } finally {
            ta.recycle()
        }
        bindViews()
    }

    private fun bindViews() {
        findViewById<TextView>(ViewIds.Ids.textLabel).text = labelText ?: ""
        findViewById<TextInputEditText>(ViewIds.Ids.editInput).apply {
            // disable keyboard, treat as clickable
            inputType = InputType.TYPE_NULL
            // Gaining focus also calls the listener, so reaching the field by focus alone, such as
            // a tap that only focuses it, still notifies.
            onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) clickListener?.onClick(this@InputBoxClickView)
            }
            setOnClickListener {
                clickListener?.onClick(this@InputBoxClickView)
            }
        }
    }

    /**
     * Stores the listener instead of passing it to the FrameLayout; the field's handlers read it
     * when an event happens, so it can be set after construction, and null stops the forwarding.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        clickListener = listener
    }

    fun setText(text: String) {
        findViewById<TextInputEditText>(ViewIds.Ids.editInput).setText(text)
    }

    fun getText(): String = findViewById<TextInputEditText>(ViewIds.Ids.editInput).text.toString()

    /**
     * Clears focus only on the inner edit field; super is not called.
     */
    override fun clearFocus() {
        findViewById<TextInputEditText>(ViewIds.Ids.editInput).clearFocus()
    }

    fun setValue(value: String?) {
        this.value = value
    }

    /**
     * Returns an empty string when no value was set or null was set.
     */
    fun getValue(): String = value ?: ""
}
