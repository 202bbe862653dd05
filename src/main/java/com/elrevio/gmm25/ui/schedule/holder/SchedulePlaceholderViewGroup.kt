/*
 * A FrameLayout that inflates the schedule placeholder layout into itself and then sizes its
 * schedule image with the same 2.2 and 3.7 arguments that ScheduleView passes. Both construction
 * paths run these two steps in the same order.
 */
package com.elrevio.gmm25.ui.schedule.holder

import android.annotation.TargetApi
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.elrevio.gmm25.R
import com.elrevio.gmm25.AppResources.ViewIds
import com.elrevio.gmm25.util.ScreenUtil

class SchedulePlaceholderViewGroup : FrameLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The one- and two-argument constructors chain down to this one, so inflation and sizing run
     * once per instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflateLayout()
        loadImage()
    }

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {
        inflateLayout()
        loadImage()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_shedule_placeholder, this, true)

    }

    private fun loadImage() {


        // This must run after inflateLayout, because the image view is looked up among the
        // inflated children.
        ScreenUtil.setViewSize(context, 2.2f, 3.7f, findViewById(ViewIds.imgScheduleImage))
    }
}
