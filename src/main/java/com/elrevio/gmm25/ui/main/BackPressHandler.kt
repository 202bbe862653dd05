package com.elrevio.gmm25.ui.main

/** A tab that may take the back press for itself: true when it did (e.g. it left fullscreen). */
interface BackPressHandler {
    fun handleBackPress(): Boolean
}
