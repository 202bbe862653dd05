/*
 * Inflates the `view_notification_placeholder` layout into this `FrameLayout` as soon as it is
 * built. The one- and two-argument constructors chain to the three-argument one, so each path
 * reaches `inflateLayout` exactly once. The four-argument constructor for API 21 and up inflates
 * on its own.
 */
package com.elrevio.gmm25.ui.notification.holder

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.elrevio.gmm25.R

class NotificationPlaceholderViewGroup : FrameLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflateLayout()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int)
        : super(context, attrs, defStyle, defStyleRes) {
        inflateLayout()
    }


    private fun inflateLayout(){
        LayoutInflater.from(context).inflate(R.layout.view_notification_placeholder, this, true)
    }
}
