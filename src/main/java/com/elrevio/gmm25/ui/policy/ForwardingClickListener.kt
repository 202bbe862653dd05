/*
 * Wraps a lambda as a View.OnClickListener; because it is private, only code in this same file can
 * use it.
 */
package com.elrevio.gmm25.ui.policy

import android.view.View

private class ForwardingClickListener(private val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) = callback(view)
}
