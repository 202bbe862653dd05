/*
 * Robolectric tests of the ad popups over MainActivity. Each builds the activity, lets app time
 * run, and checks the latest dialog together with the "ads" requests the backend logged. setUp
 * signs in, marks the policy accepted and records the log size in before, so only this test's
 * calls count. tearDown puts the page of AdPopupManager back to home, because that singleton
 * outlives each test.
 */
package com.elrevio.gmm25.ad

import android.os.Looper
import android.view.View
import com.elrevio.gmm25.R
import com.elrevio.gmm25.TestApp
import com.elrevio.gmm25.ui.ad.AdDialog
import com.elrevio.gmm25.ui.ad.AdPopupManager
import com.elrevio.gmm25.ui.ad.MessageDialog
import com.elrevio.gmm25.ui.chome.WebViewActivity
import com.elrevio.gmm25.ui.main.MainActivity
import com.elrevio.gmm25.util.AppPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdPopupTest {

    private var before = 0
    /**
     * Keeps the entries whose first is "ads" and that were made after setUp, mapped to their
     * parameter maps; the home popup request, for example, has a = adsPopup and page = home.
     */
    private fun popupCalls() = TestApp.server.apiCalls.drop(before).filter { it.first == "ads" }.map { it.second }

    @Before
    fun setUp() {
        TestApp.start()
        TestApp.signIn()
        AppPreferences.isPolicyAccepted = true
        before = TestApp.server.apiCalls.size
    }

    @After
    fun tearDown() {
        AdPopupManager.instance.currentPage = "home"
    }

    /** Lets [time] pass on the app's clock, then waits (the clock runs on) for the popup asked for to show. */
    private fun pass(time: Duration, wait: Long = 8000) {
        // idleFor moves the main looper's clock forward and runs the posts that fall due, with no
        // real waiting; settle then spends real time so the backend's reply can arrive and the
        // dialog can show.
        shadowOf(Looper.getMainLooper()).idleFor(time)
        TestApp.settle(wait) { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    @Test
    fun theMainScreenShowsThePopupWhoseButtonReportsAndOpensTheLink() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        pass(Duration.ofMinutes(2))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is MessageDialog)
        assertEquals("home", popupCalls().single { it["a"] == "adsPopup" }["page"])
        // the close icon comes after timeButtonClose (3 s)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.imgClose).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.imgClose).visibility)
        dialog.findViewById<View>(R.id.btnNext).performClick()
        assertFalse(dialog.isShowing)
        // The click report goes out asynchronously, so the test waits for it before reading its
        // id.
        TestApp.settle(5000) { popupCalls().any { it["a"] == "adsPopupClick" } }
        assertEquals("p1", popupCalls().single { it["a"] == "adsPopupClick" }["id"])
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals("https://www.example.com/live", web.getStringExtra("extra.url"))
    }

    @Test
    fun afterClosingThePopupShowsAgainOnlyAfterTimeAds() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        pass(Duration.ofMinutes(2))
        val first = ShadowDialog.getLatestDialog()
        first.findViewById<View>(R.id.imgClose).performClick()
        // After closing, 290 s bring no second request and 15 s more (305 s in all) bring one, so
        // the repeat interval lies between the two.
        pass(Duration.ofSeconds(290), 2000)
        assertEquals(1, popupCalls().count { it["a"] == "adsPopup" })
        assertFalse(first.isShowing)
        pass(Duration.ofSeconds(15))
        assertEquals(2, popupCalls().count { it["a"] == "adsPopup" })
        assertTrue(ShadowDialog.getLatestDialog().let { it !== first && it.isShowing })
    }

    @Test
    fun anImageOnlyPopupForItsPageWithoutNextAdsIsNotRepeated() {
        // Set before the activity is built, so the first popup request already carries this page.
        AdPopupManager.instance.currentPage = "rerun_detail"
        Robolectric.buildActivity(MainActivity::class.java).setup()
        pass(Duration.ofMinutes(2))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is AdDialog)
        assertEquals("rerun_detail", popupCalls().single { it["a"] == "adsPopup" }["page"])
        dialog.findViewById<View>(R.id.imgClose).performClick()
        pass(Duration.ofSeconds(301), 2000)
        assertEquals(1, popupCalls().count { it["a"] == "adsPopup" })
    }
}
