/*
 * Provides an app-wide event bus. A single lazily created instance holds a PublishSubject; post
 * pushes any object into it, and toObservable filters the stream to one class. Events posted
 * before a subscription are not replayed to it.
 */
package com.elrevio.gmm25.util

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxBus {
    companion object {
        /**
         * Every accessor below returns this same instance.
         */
        val instance: RxBus by lazy { RxBus() }
        val lazyInstance get() = instance
        val instanceLazy get() = instance
        @JvmName("instanceOf") fun getInstance() = instance
        @JvmName("lazyInstanceOf") fun getLazyInstance() = instance
    }

    private val subject = PublishSubject.create<Any>()

    fun post(event: Any) {
        subject.onNext(event)
    }

    fun <T> toObservable(eventType: Class<T>): Observable<T> {
        return subject.ofType(eventType)
    }

}
