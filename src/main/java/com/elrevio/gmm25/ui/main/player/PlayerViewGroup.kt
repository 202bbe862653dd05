package com.elrevio.gmm25.ui.main.player

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.dailymotion.android.player.sdk.PlayerWebView

/** Holds the live player; the home tab moves this group between its frame and the whole screen. */
class PlayerViewGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val player = PlayerWebView(context)

    init {
        addView(player, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
