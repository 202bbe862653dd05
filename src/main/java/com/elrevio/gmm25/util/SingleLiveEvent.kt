package com.elrevio.gmm25.util

import android.util.Log
import androidx.lifecycle.j
import androidx.lifecycle.o
import androidx.lifecycle.p
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : o<T>() {
    companion object {
        private val TAG = "SingleLiveEvent"
    }

    private val pending = AtomicBoolean(false)

    override fun a(owner: j, observer: p<in T>) {
        if (d())
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")

        // Deliver a value only once after it has been set
        super.a(owner, p<T> { t ->
            if (pending.compareAndSet(true, false)) {
                observer.a(t)
            }
        })
    }

    override fun b(value: T?) {
        pending.set(true)
        super.b(value)
    }


    /**
     * Sets a null value.
     */
    fun clear() {
        b(null)
    }
}
