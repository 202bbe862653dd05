/*
 * Compound view for a state screen: it inflates widget_state_layout into itself and reads an icon,
 * title, description and button label from XML attributes. Each part is shown only when its
 * attribute was given. bindViews runs only from the constructor, so later writes to the public
 * fields don't reach the child views.
 */
package com.elrevio.gmm25.custom.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds

class StateLayoutView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * -1 means no icon: getResourceId falls back to it when the attribute is absent, and bindViews
     * then hides the image.
     */
    var imageState = -1
    var textState = ""
    var descriptionState = ""
    var buttonState = ""

    lateinit var textViewState: TextView
    lateinit var textViewDes: TextView
    lateinit var buttonViewState: Button

    /**
     * Inflation must come first, because loadAttributes looks up tvState, tvStateDes and btnState
     * among the inflated children.
     */
    init {
        initView()
        loadAttributes(attrs = attrs)
    }

    /**
     * init view from layout widget_state_layout.xml
     */
    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.widget_state_layout, this, true)
    }

    private fun loadAttributes(attrs: AttributeSet?) {
        val ta: TypedArray = context.obtainStyledAttributes(
            attrs, R.styleable.StateLayoutView, 0, 0
        )
        try {
            imageState = ta.getResourceId(R.styleable.StateLayoutView_imageState, -1)
            textState = ta.getString(R.styleable.StateLayoutView_textState) ?: ""
            descriptionState = ta.getString(R.styleable.StateLayoutView_descriptionState) ?: ""
            buttonState = ta.getString(R.styleable.StateLayoutView_buttonState) ?: ""
        } finally {
            // Recycled in finally, so the TypedArray is released even if a read throws.
            ta.recycle()
        }
        textViewState = findViewById(ViewIds.Ids.tvState)
        textViewDes = findViewById(ViewIds.Ids.tvStateDes)
        buttonViewState = findViewById(ViewIds.Ids.btnState)
        bindViews()
    }

    private fun bindViews() {
        findViewById<ImageView>(ViewIds.Ids.imgStateIcon).apply {
            visibility = if (imageState == -1) GONE else VISIBLE
            setImageResource(imageState)
        }
        findViewById<TextView>(ViewIds.Ids.tvState).apply {
            // Visibility tests the raw string but the text is trimmed, so a whitespace-only value
            // such as " " leaves the view visible with empty text.
            visibility = if (textState.isEmpty()) GONE else VISIBLE
            text = textState.trim()
        }
        findViewById<TextView>(ViewIds.Ids.tvStateDes).apply {
            visibility = if (descriptionState.isEmpty()) GONE else VISIBLE
            text = descriptionState.trim()
        }
        findViewById<Button>(ViewIds.Ids.btnState).apply {
            visibility = if (buttonState.isEmpty()) GONE else VISIBLE
            text = buttonState.trim()
        }
    }

    private fun setOnclickButtonState(action: () -> Unit) {
        action()
    }
}
