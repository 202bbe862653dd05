// Stand-in for SimpleCropView (com.isseiaoki.simplecropview), not the library itself.
package com.isseiaoki.simplecropview.callback

/** Told whether an image loaded into the crop view: a() on success, a(e) on failure. */
interface LoadCallback {
    fun a()
    fun a(e: Throwable?)
}
