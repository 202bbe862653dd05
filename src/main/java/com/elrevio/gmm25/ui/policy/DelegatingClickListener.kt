/*
 * Adapts a Kotlin lambda to View.OnClickListener, passing the clicked view straight through.
 */
package com.elrevio.gmm25.ui.policy

import android.view.View

internal class DelegatingClickListener(private val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) = callback(view)
}
