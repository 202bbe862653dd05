/*
 * Sends each app event to both Firebase Analytics and Huawei HiAnalytics through one shared
 * instance. The instance is created lazily on first access through any companion accessor, and
 * every accessor returns that same object. AppContext.context must already be set by then, because
 * both clients are obtained from it.
 */
package com.elrevio.gmm25.util

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.analytics.HiAnalyticsTools

class Analytics {
    private val firebase = FirebaseAnalytics.getInstance(AppContext.context)
    private val huawei = HiAnalytics.getInstance(AppContext.context)

    init {
        HiAnalyticsTools.enableLog()
        huawei.apply {
            setAnalyticsEnabled(true)
            setAutoCollectionEnabled(true)
        }
    }

    fun logEvent(event: String, param: String, value: String) {
        val bundle = Bundle()
        bundle.putString(param, value)
        firebase.logEvent(event, bundle)
        huawei.onEvent(event, bundle)
    }

    companion object {
        val instant: Analytics by lazy {
            Analytics()
        }
        val instance get() = instant
        val lazyInstance get() = instant
        @JvmName("instanceOf") fun getInstance() = instant
        @JvmName("lazyInstanceOf") fun getLazyInstance() = instant
    }
}
