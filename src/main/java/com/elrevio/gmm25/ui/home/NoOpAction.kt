/*
 * A singleton () -> Unit callback whose invoke does nothing.
 */
package com.elrevio.gmm25.ui.home

internal object NoOpAction : () -> Unit {

    fun doNothing() {
        // no-op action callback
    }

    override fun invoke() {
        doNothing()
    }
}
