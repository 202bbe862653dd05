/*
 * Empty () -> Unit callback for places that need an action which does nothing.
 */
package com.elrevio.gmm25.ui.vod

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // do nothing
    }
}
