/*
 * Runs a one-shot RxJava timer that, after refreshInterval minutes, sets refreshing and invokes a
 * given callback on the Android main thread. Each call adds another independent timer to one
 * CompositeDisposable: cancelRefresh clears pending timers and keeps the manager usable, while
 * release disposes it, so any timer added afterwards is cancelled at once.
 */
package com.elrevio.gmm25.home.dao

import android.util.Log
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class NowShowingManager {

    private val tag = "NowShowingManager"

    private val disposables = CompositeDisposable()

    var refreshing:Boolean = false
    /**
     * Read when scheduleRefresh runs, so a change only affects later timers; a value of 0 fires
     * almost immediately.
     */
    var refreshInterval:Int = 0

    companion object {

        private val instance by lazy {
            NowShowingManager()
        }

    }

    // Marks the manager as refreshing and invokes the callback once refreshInterval minutes have passed.
    fun scheduleRefresh(callback: (() -> Unit)?) {
        disposables.add(
            Single.timer(refreshInterval.toLong(), TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d(tag, "nextRefresh ")
                    refreshing = true
                    callback?.invoke()
                },{
                    it.printStackTrace()
                })
        )
    }

    fun cancelRefresh() {
        disposables.clear()
    }

    fun release() {
        disposables.dispose()
    }

}
