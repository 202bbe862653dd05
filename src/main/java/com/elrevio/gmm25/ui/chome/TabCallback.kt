package com.elrevio.gmm25.ui.chome

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Where no browser offers Custom Tabs, the link opens in the app's own WebViewActivity. */
class TabCallback : CustomTabsLauncher.FallbackCallback {
    override fun onFallback(activity: Activity, uri: Uri) {
        activity.startActivity(Intent(activity, WebViewActivity::class.java).putExtra("extra.url", uri.toString()))
    }
}
