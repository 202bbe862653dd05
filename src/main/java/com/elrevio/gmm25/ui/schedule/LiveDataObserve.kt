package com.elrevio.gmm25.ui.schedule

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Observes for as long as the owner's lifecycle is active: the name the schedule screens observe by.
 */
fun <T> LiveData<T>.observeOnLife(owner: LifecycleOwner, observer: Observer<in T>) = observe(owner, observer)
