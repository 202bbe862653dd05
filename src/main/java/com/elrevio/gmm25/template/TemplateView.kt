/*
 * A FrameLayout that inflates view_template into itself as soon as it is constructed. The default
 * arguments let Kotlin callers pass only a Context.
 */
package com.elrevio.gmm25.template

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.elrevio.gmm25.R

class TemplateView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        // With attachToRoot true, the inflated layout is added as a child of this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.view_template, this, true)
    }
}
