// Stand-in for a RecyclerView item animator library, not the library itself.
package com.recycler.item.animator

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * The default item animations with settable durations, under the short names the callers use.
 */
class DurationItemAnimator : DefaultItemAnimator() {
    /** Duration of item additions, ms. */
    fun a(duration: Long) = setAddDuration(duration)

    /** Duration of item moves, ms. */
    fun b(duration: Long) = setMoveDuration(duration)

    /** Duration of item removals, ms. */
    fun c(duration: Long) = setRemoveDuration(duration)
}
