package com.elrevio.gmm25.ui.main

import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.util.SingleLiveEvent

class MainViewModel : BaseViewModel() {

    private val navigationEvent = SingleLiveEvent<Int>()

    /** Toggles the live player's fullscreen. */
    val toggleFullscreenEvent = SingleLiveEvent<Unit>()

    /** True while the live player is fullscreen: the main screen hides its navigation. */
    val fullscreen = SingleLiveEvent<Boolean>()

    /** A bottom-navigation item id to select. */
    fun navigation() = navigationEvent
}
