/*
 * Lets a lifecycle owner observe a SingleLiveEvent with a plain lambda, wrapped in
 * LiveDataObserver.
 */
package com.elrevio.gmm25.custom.extensions

import androidx.lifecycle.LifecycleOwner
import com.elrevio.gmm25.util.SingleLiveEvent

fun <T : Any?, L : SingleLiveEvent<T>> LifecycleOwner.observe(liveData: L, body: (T) -> Unit)
{
    liveData.observe(this, LiveDataObserver<T>(body))
}
