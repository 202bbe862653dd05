/*
 * Handler wrappers that do nothing and return null when the handler or the runnable is null.
 */
package com.elrevio.gmm25.custom.extensions

import android.os.Handler

fun Handler?.removeCallbacks(runnable: Runnable?) = runnable?.let { this?.removeCallbacks(it) }

fun Handler?.postDelayed(runnable: Runnable?, delayMillis: Long) =
    runnable?.let { this?.postDelayed(it, delayMillis) }
