/*
 * Shows a label, an edit field with typing turned off, and a radio group with male and female
 * buttons, and converts between those two strings and the checked button. As with the other input
 * boxes, inflation runs before the hint attribute is read and the views are bound. Each radio
 * button gets separate images for checked and unchecked through DrawableUtils.
 */
package com.elrevio.gmm25.custom.widget.input

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.util.DrawableUtils
import com.google.android.material.textfield.TextInputEditText

class InputBoxGenderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var labelText: String? = null

    init {
        inflateLayout()
        readAttributes(attrs)
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.widget_input_box_gender, this, true)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.InputBoxGenderView, 0, 0)
        try {
            labelText = ta.getString(R.styleable.InputBoxGenderView_android_hint)
        } finally {
            ta.recycle()
        }
        bindViews()
    }

    private fun bindViews() {
        DrawableUtils.setSelectorRadio(context, findViewById<RadioButton>(ViewIds.Ids.radioMale), R.drawable.img_all_radio_active, R.drawable.img_all_radio)
        DrawableUtils.setSelectorRadio(context, findViewById<RadioButton>(ViewIds.Ids.radioFemale), R.drawable.img_all_radio_active, R.drawable.img_all_radio)
        findViewById<TextInputEditText>(ViewIds.Ids.editInput).inputType = InputType.TYPE_NULL
        findViewById<TextView>(ViewIds.Ids.textLabel).text = labelText ?: ""
    }

    /**
     * Strings other than exactly "male" or "female" leave the current selection unchanged; for
     * example "Male" does nothing.
     */
    fun setGender(gender: String) {
        val id = when (gender) {
            "male" -> R.id.radioMale
            "female" -> R.id.radioFemale
            else -> -1
        }
        if (id != -1) findViewById<RadioGroup>(ViewIds.Ids.radGroup).check(id)
    }

    fun getGender(): String {
        val checked = findViewById<RadioGroup>(ViewIds.Ids.radGroup).checkedRadioButtonId
        // If nothing is checked, this reports "male". Any checked button whose id is not radioMale
        // reads as "female". For example, setGender("other") on a fresh view followed by
        // getGender() returns "male".
        return if (checked == -1) "male" else {
            val radio = findViewById<RadioButton>(checked)
            if (radio.id == R.id.radioMale) "male" else "female"
        }
    }
}
