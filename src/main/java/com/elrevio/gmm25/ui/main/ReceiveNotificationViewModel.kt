package com.elrevio.gmm25.ui.main

import androidx.lifecycle.ViewModel
import com.elrevio.gmm25.util.SingleLiveEvent

/** Fires when a push arrives, so that the toolbars redraw their notification dot. */
class ReceiveNotificationViewModel : ViewModel() {
    val refreshEvent = SingleLiveEvent<Unit>()
}
