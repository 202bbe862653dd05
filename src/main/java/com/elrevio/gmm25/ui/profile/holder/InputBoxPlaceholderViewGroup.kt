/*
 * Wraps the view_profile_input_placeholder layout in a FrameLayout so it can be placed as a single
 * view from code or XML.
 */
package com.elrevio.gmm25.ui.profile.holder

import android.annotation.TargetApi
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.elrevio.gmm25.R

class InputBoxPlaceholderViewGroup : FrameLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet?,
        defStyleAttr: Int, defStyleRes: Int) : super(context, attrs,
        defStyleAttr, defStyleRes)

    /**
     * init runs after whichever constructor is used, so both paths inflate the layout, attached as
     * children of this group.
     */
    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_profile_input_placeholder, this,
                true)
    }

}
