package com.elrevio.gmm25.util

import android.util.Log
import androidx.lifecycle.LifecycleOwner as j
import androidx.lifecycle.MutableLiveData as o
import androidx.lifecycle.Observer as p
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : o<T>() {
    companion object {
        private val TAG = "SingleLiveEvent"
    }

    private val pending = AtomicBoolean(false)

    override fun observe(owner: j, observer: p<in T>) {
        if (hasActiveObservers())
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")

        // Deliver a value only once after it has been set
        super.observe(owner, p<T> { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    override fun setValue(value: T?) {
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
