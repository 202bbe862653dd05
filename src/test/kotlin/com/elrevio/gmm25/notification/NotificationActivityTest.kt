/*
 * Checks NotificationActivity's paged list of notices, what a tap on a notice opens, read state
 * and badge count, behaviour when offline, and two loading helpers. setUp builds the activity
 * fresh after start and sign-in, then waits until the adapter has rows, so list and adapter are
 * ready in every test. The row helper scrolls to a notice by title so that its view holder exists
 * before it is read. Row views are looked up again after each action, because a click or reload
 * can rebind them.
 */
package com.elrevio.gmm25.notification

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.TestApp
import com.elrevio.gmm25.badge.BadgeManager
import com.elrevio.gmm25.custom.widget.StateSwitcher
import com.elrevio.gmm25.network.HttpManager
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.ui.main.MainActivity
import com.elrevio.gmm25.ui.news.detail.NewsDetailActivity
import com.elrevio.gmm25.ui.notification.NotificationActivity
import com.elrevio.gmm25.ui.notification.adapter.NotificationAdapter
import com.elrevio.gmm25.ui.vod.episode.EpisodeActivity
import com.huawei.hms.analytics.HiAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotificationActivityTest {

    private lateinit var activity: NotificationActivity
    private lateinit var list: RecyclerView
    /**
     * Cast on every read, since list.adapter is typed as the base adapter.
     */
    private val adapter get() = list.adapter as NotificationAdapter

    @Before
    fun setUp() {
        TestApp.start()
        TestApp.signIn()
        // SettingActivity starts it for a result (request 101), with no extras
        activity = Robolectric.buildActivity(NotificationActivity::class.java, Intent()).setup().get()
        list = activity.findViewById(R.id.recycleList)
        // Waits until the first page has arrived.
        TestApp.settle { adapter.itemCount > 0 }
    }

    private fun row(title: String): View {
        // The as? cast skips rows that are not a NotificationItem, such as the progress row.
        val pos = adapter.items.indexOfFirst { (it as? NotificationItem)?.title == title }
        list.scrollToPosition(pos)
        TestApp.settle(300)
        // The selected state of relRootView is what the tests below read as "read".
        return list.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById(R.id.relRootView)
    }

    /**
     * The first showing dialog that has a tvTitle view; dialogs without that view are not counted.
     */
    private fun errorDialog() = ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<View>(R.id.tvTitle) != null }

    @Test
    fun listsTheFirstPageAndLoadsTheNextAtTheEnd() {
        // 20 rows and the progress row
        assertEquals(21, adapter.itemCount)
        // Newest first: row 0 is notice 25.
        assertEquals("Notice 25: home", (list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvTitle)).text)
        // Scrolling to the progress row at 20 makes the next page load; 25 rows afterwards means 5
        // more notices and no progress row, ending with notice 1.
        list.scrollToPosition(20)
        TestApp.settle(4000) { adapter.itemCount == 25 }
        assertEquals(25, adapter.itemCount)
        assertEquals("Notice 1: schedule", (adapter.items[24] as NotificationItem).title)
    }

    @Test
    fun aFailedNextPageShowsAToastAndDropsTheProgressRow() {
        // Both the scroll and the wait run inside offline, so the next-page request fails there.
        TestApp.offline {
            list.scrollToPosition(20)
            TestApp.settle(6000) { ShadowToast.getLatestToast() != null }
        }
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())
        // Back to 20 rows, and no progress row is left among the items.
        assertEquals(20, adapter.itemCount)
        assertTrue(adapter.items.all { it is NotificationItem })
    }

    @Test
    fun openingANewsNoticeMarksItReadAndOpensTheNews() {
        // A news notice that starts unread.
        val row = row("Notice 22: news")
        assertFalse(row.isSelected)
        row.performClick()
        TestApp.settle { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, next.component!!.className)
        // The notice's story reaches the detail screen as the jsonUrl of the "data" extra.
        assertEquals("news_n1.json", next.getParcelableExtra<NewsInfoDao>("data")!!.jsonUrl)
        assertTrue(row("Notice 22: news").isSelected)
        // Asks the server for the unread count directly; the badge must hold the same number after
        // the tap.
        val unread = HttpManager.getInstance().getService()
            .postNotificationStatus(mapOf("a" to "countUnRead", "token" to "demo-token-1")).blockingGet().body()!!.countUnRead
        assertEquals(unread, BadgeManager.instance.count)
        // the tap is logged to both analytics; the HMS one keeps its events
        assertTrue("page_notification" in HiAnalytics.getInstance(activity).events)
    }

    @Test
    fun eachPageOpensItsScreen() {
        row("Notice 23: rerun").performClick()
        TestApp.settle { shadowOf(activity).peekNextStartedActivity() != null }
        val rerun = shadowOf(activity).nextStartedActivity
        assertEquals(EpisodeActivity::class.java.name, rerun.component!!.className)
        // A rerun notice opens EpisodeActivity with its JSON name in "url", and the list screen
        // stays open.
        assertEquals("vod_s1.json", rerun.getStringExtra("url"))
        assertFalse(activity.isFinishing)

        row("Notice 21: schedule").performClick()
        // A schedule notice finishes this screen instead of stacking a new one.
        TestApp.settle { activity.isFinishing }
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("main_schedule", main.action)
        // assertEquals on flags means exactly CLEAR_TOP and SINGLE_TOP and nothing else; with
        // those, a MainActivity already in the task has the screens above it cleared and is handed
        // the intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, main.flags)
    }

    @Test
    fun aFailedReadKeepsTheRowUnreadAndStays() {
        val row = row("Notice 24: messages")
        TestApp.offline {
            // Marking as read fails offline, so the error dialog must appear.
            row.performClick()
            TestApp.settle(5000) { errorDialog() != null }
        }
        assertEquals(activity.getString(R.string.all_failed), errorDialog()!!.findViewById<TextView>(R.id.tvTitle).text.toString())
        // On failure nothing is reloaded or removed: still 20 notices and the progress row.
        assertEquals(21, adapter.itemCount)
        assertFalse(row("Notice 24: messages").isSelected)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun theSwitcherFadesOutTheListBeforeHidingIt() {
        val shimmer = activity.findViewById<View>(R.id.shimPlaceholder)
        TestApp.settle(1000)
        // With a 500 ms delay the list is still visible right after showLoading; after 1000 ms it
        // is INVISIBLE, not GONE, and the shimmer shows.
        StateSwitcher.Builder(activity).setRecyclerView(list).setShimmerView(shimmer).setDelay(500).build().showLoading()
        assertEquals(View.VISIBLE, list.visibility)
        TestApp.settle(1000)
        assertEquals(View.INVISIBLE, list.visibility)
        assertEquals(View.VISIBLE, shimmer.visibility)
    }

    @Test
    fun twoLoadsAndTheirEndLeaveNoSpinner() {
        // Only dialogs shown after this count are checked, so dialogs from setUp do not count.
        val before = ShadowDialog.getShownDialogs().size
        activity.showLoading(true)
        activity.showLoading(true)
        activity.showLoading(false)
        // A single false call must leave no spinner showing, even after two true calls.
        assertTrue(ShadowDialog.getShownDialogs().drop(before).none { it.isShowing })
    }
}
