/*
 * Adapts a Kotlin lambda to the Observer interface, passing each changed value through.
 */
package com.elrevio.gmm25.custom.extensions

import androidx.lifecycle.Observer

internal class LiveDataObserver<T>(private val action: (T) -> Unit) : Observer<T>
{
    override fun onChanged(value: T) = action(value)
}
