/*
 * HomeViewModel holds the player screen's visibility flag, and the fragment checks it before
 * playing. It also exposes show and hide events, on which setVisible calls clear according to the
 * new value; the fragment resumes or pauses on them.
 */
package com.elrevio.gmm25.ui.home.player

import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.util.SingleLiveEvent

class HomeViewModel : BaseViewModel() {
    val showEvent = SingleLiveEvent<Unit>()
    val hideEvent = SingleLiveEvent<Unit>()

    private var visible = true

    fun setVisible(visible : Boolean) {
        this.visible = visible

        if(visible)
            showEvent.clear()
        else
            hideEvent.clear()
    }

    fun isVisible() = visible
}
