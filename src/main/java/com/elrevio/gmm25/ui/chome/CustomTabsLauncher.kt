/*
 * Opens a URI in a Custom Tab tied to the browser package chosen by CustomTabsHelper. When no
 * browser that supports Custom Tabs is found, it passes the activity and URI to the optional
 * fallback.
 */
package com.elrevio.gmm25.ui.chome

import android.app.Activity
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.elrevio.gmm25.ui.chome.customtabs.CustomTabsHelper

class CustomTabsLauncher {
    interface FallbackCallback {
        fun onFallback(activity: Activity, uri: Uri)
    }

    companion object {
        fun open(
            activity: Activity,
            customTabsIntent: CustomTabsIntent,
            uri: Uri,
            fallback: FallbackCallback?
        ) {
            val packageName = CustomTabsHelper.getPreferredPackageName(activity)
            if (packageName == null) {
                fallback?.onFallback(activity, uri)
            } else {
                // Setting the package makes launchUrl use the chosen browser.
                customTabsIntent.intent.setPackage(packageName)
                customTabsIntent.launchUrl(activity, uri)
            }
        }
    }
}
