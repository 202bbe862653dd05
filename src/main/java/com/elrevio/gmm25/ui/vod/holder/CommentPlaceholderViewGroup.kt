/*
 * A frame layout that inflates the comment placeholder layout into itself when it is built, so it
 * can be declared in XML or created in code.
 */
package com.elrevio.gmm25.ui.vod.holder

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.elrevio.gmm25.R

class CommentPlaceholderViewGroup : FrameLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Every constructor chain ends in exactly one call to init, so the layout is inflated once
     * whichever constructor is used.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    private fun init() {
        // attachToRoot is true, so the inflated views become children of this frame.
        LayoutInflater.from(context).inflate(R.layout.view_vod_play_comment_placeholder, this, true)
    }
}
