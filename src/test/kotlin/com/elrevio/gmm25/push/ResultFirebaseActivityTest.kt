/*
 * Starts ResultFirebaseActivity with the action and extras a push carries and checks which screen
 * it opens, with which flags and extras. It also checks whether the badge was brought in line with
 * the backend's unread count. route waits until the routing screen has started something, asserts
 * it is finishing, and returns that intent. unread asks the same backend for the seeded user's
 * count.
 */
package com.elrevio.gmm25.push

import android.app.Activity
import android.content.Intent
import com.elrevio.gmm25.TestApp
import com.elrevio.gmm25.network.HttpManager
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.ui.firebase.ResultFirebaseActivity
import com.elrevio.gmm25.ui.main.MainActivity
import com.elrevio.gmm25.ui.news.detail.NewsDetailActivity
import com.elrevio.gmm25.ui.vod.episode.EpisodeActivity
import com.elrevio.gmm25.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResultFirebaseActivityTest {

    @Before
    fun setUp() {
        TestApp.start()
        TestApp.signIn()
        // 99 is a marker: a route that makes the read call replaces it with the server's count,
        // while one that skips the call leaves 99.
        AppPreferences.notificationBadge = 99
    }

    /** Starts the routing screen as the system notification or the click action does; returns what it opened. */
    private fun route(action: String?, vararg extras: Pair<String, String>): Intent {
        val intent = Intent(RuntimeEnvironment.getApplication(), ResultFirebaseActivity::class.java).setAction(action)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        val activity: Activity = Robolectric.buildActivity(ResultFirebaseActivity::class.java, intent).setup().get()
        // Polls with peek so the intent stays queued for the nextStartedActivity read below.
        TestApp.settle(5000) { shadowOf(activity).peekNextStartedActivity() != null }
        assertTrue(activity.isFinishing)
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * A blocking countUnRead call made with the seeded user's token.
     */
    private fun unread() = HttpManager.getInstance().getService()
        .postNotificationStatus(mapOf("a" to "countUnRead", "token" to "demo-token-1")).blockingGet().body()!!.countUnRead

    @Test
    fun systemNotificationOfANewsItemMarksItReadAndOpensTheNews() {
        val next = route("OPEN_FIREBASE_ACTIVITY", "id" to "nt17", "page" to "news", "jsonUrl" to "news_n1.json", "messages" to "null")
        assertEquals(NewsDetailActivity::class.java.name, next.component!!.className)
        assertEquals("news_n1.json", next.getParcelableExtra<NewsInfoDao>("data")!!.jsonUrl)
        assertEquals(unread(), AppPreferences.notificationBadge)
    }

    @Test
    fun eachPageAndActionOpensItsScreen() {
        val schedule = route("notification_app", "id" to "nt16", "page" to "schedule")
        assertEquals(MainActivity::class.java.name, schedule.component!!.className)
        assertEquals("main_schedule", schedule.action)
        // The flags are compared whole, so any additional flag fails.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, schedule.flags)
        assertEquals(unread(), AppPreferences.notificationBadge)

        val rerun = route("OPEN_FIREBASE_ACTIVITY", "id" to "nt18", "page" to "rerun", "jsonUrl" to "vod_s1.json")
        assertEquals(EpisodeActivity::class.java.name, rerun.component!!.className)
        assertEquals("vod_s1.json", rerun.getStringExtra("url"))

        // messages opens the messages tab with no read call
        AppPreferences.notificationBadge = 99
        val messages = route("OPEN_FIREBASE_ACTIVITY", "page" to "messages")
        assertEquals("main_messages", messages.action)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, messages.flags)
        assertEquals(99, AppPreferences.notificationBadge)

        // With no action, a news page goes to main_home instead of the news screen.
        assertEquals("main_home", route(null, "page" to "news").action)
    }

    @Test
    fun failedReadStillLeavesTheRoutingScreenForHome() {
        TestApp.offline {
            // With the network off the read call fails, yet the screen still routes to main_home
            // and finishes.
            assertEquals("main_home", route("OPEN_FIREBASE_ACTIVITY", "id" to "nt17", "page" to "news", "jsonUrl" to "news_n1.json").action)
        }
    }
}
