package com.elrevio.gmm25.ui.home.view.holder

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.util.ScreenUtil

/**
 * Stands in place of a rerun while the home feed loads.
 */
class VodRerunPlaceholderViewGroup : FrameLayout {

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
    ) : super(context, attrs, defStyleAttr)

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int,
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Inflate before sizing, since viewImage exists only after inflation.
     */
    init {
        inflateLayout()
        setupImageSize()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_home_vod_placeholder, this, true)
    }

    private fun setupImageSize() {
        val image = findViewById<View>(ViewIds.Id.viewImage)
        ScreenUtil.setViewSize(context, 2.2f, 3.7f, image)
    }
}
