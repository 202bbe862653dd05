package com.elrevio.gmm25.ui.news

/**
 * Action that does nothing when invoked.
 */
internal object NoOpAction : (() -> Unit) {

    override fun invoke() { }

}
