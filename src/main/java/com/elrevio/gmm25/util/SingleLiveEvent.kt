/*
 * Provides LiveData that delivers each value at most once. setValue raises a pending flag, and the
 * wrapping observer clears it atomically before forwarding, so an observer that subscribes again
 * does not receive the old value a second time. With several observers registered, only the first
 * one to run receives each value.
 */
package com.elrevio.gmm25.util

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {
    companion object {
        private val TAG = "SingleLiveEvent"
    }

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasActiveObservers())
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")

        // Deliver a value only once after it has been set
        super.observe(owner, Observer<T> { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    override fun setValue(value: T?) {
        // The flag is raised before super.setValue so the observers dispatched by that call see it
        // set.
        pending.set(true)
        super.setValue(value)
    }


    /**
     * Sets a null value.
     */
    fun clear() {
        setValue(null)
    }
}
