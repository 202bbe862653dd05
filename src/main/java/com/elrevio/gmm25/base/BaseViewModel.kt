/*
 * Gives each screen's view model shared one-shot events for messages, errors, dismissal and
 * loading, a CompositeDisposable for subscriptions, and an HttpManager service for network calls.
 */
package com.elrevio.gmm25.base

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import com.elrevio.gmm25.network.HttpManager
import com.elrevio.gmm25.network.ServiceEndPoint
import com.elrevio.gmm25.util.AppContext
import com.elrevio.gmm25.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

abstract class BaseViewModel : ViewModel() {

    val messageLiveData = SingleLiveEvent<String>()
    val errorLiveData = SingleLiveEvent<String>()
    val dismissLiveData = SingleLiveEvent<Unit>()
    val loadingLiveData = SingleLiveEvent<Boolean>()
    var disposables = CompositeDisposable()
        private set
    var repository: ServiceEndPoint = HttpManager.getInstance().getService()
        private set

    /**
     * Resolves strings through the application-wide AppContext, so no activity reference is held.
     */
    fun getString(@StringRes stringId: Int): String =
        AppContext.context.getString(stringId)
}
