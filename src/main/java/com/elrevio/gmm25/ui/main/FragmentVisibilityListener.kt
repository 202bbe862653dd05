package com.elrevio.gmm25.ui.main

/** A tab told by MainActivity when it is shown (true) or left (false). */
interface FragmentVisibilityListener {
    fun onFragmentVisible(visible: Boolean)
}
