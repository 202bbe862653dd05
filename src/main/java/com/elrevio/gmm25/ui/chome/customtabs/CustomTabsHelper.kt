/*
 * Picks the browser package that will host Custom Tabs and keeps it for the life of the process.
 * It asks the package manager which activities can view an http URL and keeps those whose package
 * also exposes the Custom Tabs service. It then chooses, in order: the only candidate, the default
 * browser when no specialized handler exists, then a fixed list of Chrome channels.
 * hasSpecializedHandler reports whether any activity that claims the URL declares a filter with
 * both an authority and a path.
 */
package com.elrevio.gmm25.ui.chome.customtabs

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log

object CustomTabsHelper {

    private const val TAG = "CustomTabsHelper"

    /**
     * Only a non-null result is reused; a null outcome leaves this null, so the full query runs
     * again on every later call.
     */
    private var cachedPackageName: String? = null

    fun getPreferredPackageName(context: Context): String? {
        if (cachedPackageName != null) {
            return cachedPackageName
        }

        val pm = context.packageManager

        // The generic web URL serves only to find which apps can open http links.
        val uri = Uri.parse("http://www.example.com")
        val activityIntent = Intent(Intent.ACTION_VIEW, uri)

        val defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0)
        var defaultViewHandlerPackageName: String? = null
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName
        }

        val resolvedActivityList = pm.queryIntentActivities(activityIntent, 0)
        val packagesSupportingCustomTabs = ArrayList<String>()

        for (info in resolvedActivityList) {
            val serviceIntent = Intent()
            serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
            serviceIntent.setPackage(info.activityInfo.packageName)
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName)
            }
        }

        when {
            packagesSupportingCustomTabs.isEmpty() -> {
                cachedPackageName = null
            }

            packagesSupportingCustomTabs.size == 1 -> {
                cachedPackageName = packagesSupportingCustomTabs[0]
            }

            // The default browser wins only if it supports Custom Tabs and no site-specific
            // handler claims the URL. Example: Chrome and one other browser both qualify, the
            // other browser is the default, and there is no specialized handler, so the other
            // browser is chosen.
            !defaultViewHandlerPackageName.isNullOrEmpty()
                    && !hasSpecializedHandler(context, activityIntent)
                    && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName) -> {
                cachedPackageName = defaultViewHandlerPackageName
            }

            // Chrome channels are tried in this fixed order. If several candidates exist and none
            // of these is among them, no branch runs and null is returned.
            packagesSupportingCustomTabs.contains("com.android.chrome") -> {
                cachedPackageName = "com.android.chrome"
            }

            packagesSupportingCustomTabs.contains("com.chrome.beta") -> {
                cachedPackageName = "com.chrome.beta"
            }

            packagesSupportingCustomTabs.contains("com.chrome.dev") -> {
                cachedPackageName = "com.chrome.dev"
            }

            packagesSupportingCustomTabs.contains("com.google.android.apps.chrome") -> {
                cachedPackageName = "com.google.android.apps.chrome"
            }
        }
        return cachedPackageName
    }

    private fun hasSpecializedHandler(context: Context, intent: Intent): Boolean {
        try {
            val pm = context.packageManager
            val handlers = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)
            if (handlers == null || handlers.isEmpty()) {
                return false
            }
            for (resolveInfo in handlers) {
                val filter = resolveInfo.filter ?: continue
                // Filters that lack either a data authority or a data path count as generic
                // handlers and are skipped.
                if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) {
                    continue
                }

                if (resolveInfo.activityInfo == null
                ) {
                    continue
                }

                return true
            }
        } catch (e: RuntimeException) {
            // Failures from the package manager are logged, and the method then reports that there
            // is no specialized handler.
            Log.e(TAG, "Runtime exception while getting specialized handlers")
        }

        return false
    }
}
