/*
 * Launches SplashActivity as the launcher does and checks its ad screen. It covers the backend ad
 * request and where skip leads for signed-in and signed-out users. It also covers the click report
 * and link opening when the ad is tapped, and the retry dialog after a failed load. Backend calls
 * are read from TestApp.server.apiCalls, pairs of a call name and its parameter map.
 */
package com.elrevio.gmm25.splash

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.TestApp
import com.elrevio.gmm25.ui.chome.WebViewActivity
import com.elrevio.gmm25.ui.main.MainActivity
import com.elrevio.gmm25.ui.profile.login.LoginActivity
import com.elrevio.gmm25.ui.splash.SplashActivity
import com.elrevio.gmm25.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Before
    fun setUp() {
        TestApp.start()
        AppPreferences.isPolicyAccepted = true
    }

    /** Starts the splash as the launcher does and waits for its ad. */
    private fun launch(until: (SplashActivity) -> Boolean = { it.findViewById<View>(R.id.imgSplash) != null }): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        TestApp.settle(8000) { until(splash) }
        return splash
    }

    /** The activities the screen started (the store redirect's ACTION_VIEW comes first). */
    private fun started(splash: SplashActivity) =
        generateSequence { shadowOf(splash).nextStartedActivity }.mapNotNull { it.component?.className }.toList()

    @Test
    fun showsTheAdAndSkipOpensMainWhenSignedIn() {
        TestApp.signIn()
        val splash = launch()
        assertEquals(Color.parseColor("#1E1E2A"), (splash.findViewById<View>(R.id.frameContent).background as ColorDrawable).color)
        // The ads call must have gone out with "a" set to adsHome.
        assertTrue(TestApp.server.apiCalls.any { it.first == "ads" && it.second["a"] == "adsHome" })
        splash.findViewById<View>(R.id.btnSkip).performClick()
        assertEquals(MainActivity::class.java.name, started(splash).last())
    }

    @Test
    fun skipOpensLoginWhenSignedOut() {
        val splash = launch()
        splash.findViewById<View>(R.id.btnSkip).performClick()
        assertEquals(LoginActivity::class.java.name, started(splash).last())
    }

    @Test
    fun tappingTheAdReportsTheClickAndOpensItsLinkInTheWebViewFallback() {
        val splash = launch()
        // Empties the started queue so the next intent read below comes from the tap.
        started(splash)
        splash.findViewById<View>(R.id.imgSplash).performClick()
        TestApp.settle(5000) { TestApp.server.apiCalls.any { it.second["a"] == "adsHomeClick" } }
        // The last click report carries the ad's id.
        assertEquals("ad1", TestApp.server.apiCalls.last { it.second["a"] == "adsHomeClick" }.second["id"])
        // no browser offers Custom Tabs here, so the link opens in the app's own web view
        val web = shadowOf(splash).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, web).setup().get()
        assertEquals("https://www.example.com/promo", shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun aFailureShowsTheRetryDialogAndRetryLoadsTheAd() {
        // lateinit because the value is assigned inside the offline lambda.
        lateinit var splash: android.app.Activity
        TestApp.offline {
            splash = launch { ShadowDialog.getLatestDialog() != null }
        }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(splash.getString(R.string.all_failed), dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        dialog.findViewById<View>(R.id.btPositive).performClick()
        // Retry runs after offline has ended, so this time the ad can load.
        TestApp.settle(8000) { splash.findViewById<View>(R.id.imgSplash) != null }
        assertTrue(splash.findViewById<View>(R.id.imgSplash) != null)
    }
}
