// Stand-in for SimpleCropView (com.isseiaoki.simplecropview), not the library itself.
package com.isseiaoki.simplecropview.callback

/** Told whether an image loaded into the crop view: onSuccess() or onError(e). */
interface LoadCallback {
    fun onSuccess()
    fun onError(e: Throwable?)
}
