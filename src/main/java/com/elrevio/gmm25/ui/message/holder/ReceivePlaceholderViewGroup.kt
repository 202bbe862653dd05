/*
 * A FrameLayout that fills itself with the view_message_placeholder layout as soon as it is built,
 * through either constructor, so it can be placed from XML or from code without further setup.
 */
package com.elrevio.gmm25.ui.message.holder

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.elrevio.gmm25.R

class ReceivePlaceholderViewGroup : FrameLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflateLayout()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        inflateLayout()
    }

    private fun inflateLayout() {
        // attachToRoot is true, so the inflated views are added straight into this group and the
        // returned view needs no handling.
        LayoutInflater.from(context).inflate(R.layout.view_message_placeholder, this, true)
    }
}
