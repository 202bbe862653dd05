/*
 * A FrameLayout that inflates the view_progress layout into itself when constructed, so it works
 * the same whether it is declared in XML or built in code.
 */
package com.elrevio.gmm25.ui.progress

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.elrevio.gmm25.R

class ProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_progress, this, true)
    }
}
