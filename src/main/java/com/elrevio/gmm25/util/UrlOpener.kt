/*
 * Opens a URL in a Custom Tab with the app's primary colour, a share menu item and a left-arrow
 * close icon. Both openUrl overloads return without doing anything when the activity is null or
 * the URL is null or empty. Otherwise they parse the URL and pass it to openCustomTab, which
 * builds the intent and hands it to CustomTabsLauncher with a new TabCallback.
 */
package com.elrevio.gmm25.util

import android.app.Activity
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ui.chome.CustomTabsLauncher
import com.elrevio.gmm25.ui.chome.TabCallback

object UrlOpener {
    val instance get() = this
    fun openUrl(activity: Activity?, url: String?) {
        activity ?: return
        if (url.isNullOrEmpty()) return
        val uri = Uri.parse(url)
        openCustomTab(activity, uri)
    }

    /**
     * A FragmentActivity argument resolves to this more specific overload. Its behaviour matches
     * the Activity one.
     */
    fun openUrl(activity: FragmentActivity?, url: String?) {
        activity ?: return
        if (url.isNullOrEmpty()) return
        val uri = Uri.parse(url)
        openCustomTab(activity, uri)
    }

    /**
     * Since the parameter is typed Activity?, this always resolves to the first overload.
     */
    fun openUrlFromFragment(activity: Activity?, url: String?) = openUrl(activity, url)

    private fun openCustomTab(activity: Activity, uri: Uri) {
        val intentBuilder = CustomTabsIntent.Builder()
        // setShowTitle(false) keeps the page title out of the toolbar.
        intentBuilder.setShowTitle(false)
        intentBuilder.setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary))
        intentBuilder.addDefaultShareMenuItem()
        // Back button.
        intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(activity.resources, R.drawable.img_all_arrow_left))
        val customTabsIntent = intentBuilder.build()
        CustomTabsLauncher.open(activity, customTabsIntent, uri, TabCallback())
    }
}
