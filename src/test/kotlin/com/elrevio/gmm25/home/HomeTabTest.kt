/*
 * Robolectric tests of the home tab inside MainActivity, run against the local backend on a
 * 411×891 dp screen. openHome builds the activity on the main_home action and waits until the feed
 * list has rows and the child fragment tagged live exists. Each test then reads views straight
 * from the activity and drives them by clicks, touch events or bottom navigation. One test swaps
 * RxJava's computation scheduler for a TestScheduler to control the now-showing timer, so tearDown
 * resets RxJavaPlugins for the tests after it.
 */
package com.elrevio.gmm25.home

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.TestApp
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.ui.home.HomeFragment
import com.elrevio.gmm25.ui.main.MainActivity
import com.elrevio.gmm25.ui.main.player.PlayerViewGroup
import com.elrevio.gmm25.ui.news.detail.NewsDetailActivity
import com.elrevio.gmm25.ui.vod.play.VodPlayActivity
import com.elrevio.gmm25.vod.item.VodInfoItem
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeTabTest {

    @Before
    fun setUp() {
        TestApp.start()
        TestApp.signIn()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private lateinit var activity: MainActivity
    /**
     * A getter, so each use finds the list anew in the current view tree.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.recycleHome)
    private val home get() = activity.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment

    private fun openHome(): MainActivity {
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent("main_home")).setup().get()
        // Waits for both the feed rows and the child fragment tagged live. After 8 s of real time
        // the test goes on anyway, and its asserts then show what is missing.
        TestApp.settle(8000) { (list.adapter?.itemCount ?: 0) > 0 && home.childFragmentManager.findFragmentByTag("live") != null }
        return activity
    }

    /** Drags down from the top of [view] and lets go, as a finger pulls to refresh. */
    private fun pullDown(view: View) {
        val t = SystemClock.uptimeMillis()
        // One gesture: down at y 10, moves to 200 and then 500, up at 500, a 490 px drag spread
        // over 150 ms of event time.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100f, 200f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100f, 500f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100f, 500f, 0))
    }

    @Test
    fun feedShowsNowShowingReruns_andNews_refreshesAndScrollsToTopOnReselect() {
        openHome()
        // rerun header, rerun row, news header, three news rows
        assertEquals(6, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.relNowShowing).visibility)
        assertEquals("now showing", activity.findViewById<TextView>(R.id.tvChannelsStatus).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.tvChannelsName).text.isNotEmpty())
        // Row 1 is the rerun row, whose nested RecyclerView holds the reruns.
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, hence the
        // !!.
        val reruns = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.recycleList)
        assertEquals(4, reruns.adapter!!.itemCount)

        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshHome)
        pullDown(refresh)
        // The refresh state is checked right after the UP event, before any reply arrives; the
        // wait that follows lasts until the reply has ended the refresh.
        assertEquals(RefreshState.Refreshing, refresh.getState())
        TestApp.settle(5000) { refresh.getState() == RefreshState.None }
        assertEquals(RefreshState.None, refresh.getState())
        assertEquals(6, list.adapter!!.itemCount)

        list.scrollToPosition(5)
        TestApp.settle(300)
        assertTrue((list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0)
        // Setting the id of the tab already shown counts as a reselect, which must scroll the feed
        // back to its first row.
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigationHome
        TestApp.settle(3000) { (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0 }
        assertEquals(0, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }

    @Test
    fun nowShowingRefreshesWhenItsTimeComes_andNotBefore() {
        val clock = TestScheduler()
        // Must be set before openHome, so the timer the home screen starts runs on this scheduler
        // and moves on only through advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        openHome()
        val name = activity.findViewById<TextView>(R.id.tvChannelsName)
        // Blanked so that a later fetch shows itself by writing a name again; no timer time passes
        // during the following second of settle.
        name.text = ""
        TestApp.settle(1000)
        assertEquals("", name.text.toString())
        // the backend's nextRefresh is at most 5 minutes
        clock.advanceTimeBy(5, TimeUnit.MINUTES)
        TestApp.settle(5000) { name.text.isNotEmpty() }
        assertTrue(name.text.isNotEmpty())
        // the reply schedules the next refresh; nothing is fetched again before it is due
        name.text = ""
        TestApp.settle(1500)
        assertEquals("", name.text.toString())
    }

    @Test
    fun livePlayerPlaysInItsFrame_andTogglesFullscreenAgainAndAgain() {
        openHome()
        val group = home.view!!.findViewById<PlayerViewGroup>(R.id.playerView)
        // The inline frame, kept to check that leaving fullscreen puts the player back in the same
        // parent.
        val frame = group.parent
        assertEquals("xlive01", group.player.videoId)
        assertTrue(!group.player.videoPaused)
        val navigation = activity.findViewById<View>(R.id.navigation)
        // Runs twice, so a second switch each way is checked as well as the first.
        repeat(2) {
            // A tap moves the player group into android.R.id.content, hides the bottom navigation
            // and asks for landscape; back undoes all three.
            group.player.performClick()
            TestApp.settle(200)
            assertSame(activity.findViewById(android.R.id.content), group.parent)
            assertEquals(View.GONE, navigation.visibility)
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
            activity.onBackPressed()
            TestApp.settle(200)
            assertSame(frame, group.parent)
            assertEquals(View.VISIBLE, navigation.visibility)
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        }
    }

    /** A device with Google services. */
    @Implements(GoogleApiAvailability::class)
    class GmsPresent {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context) = ConnectionResult.SUCCESS
    }

    @Test
    @Config(shadows = [GmsPresent::class])
    fun rerunNewsAndMoreOpenWhatTheyShow() {
        openHome()
        val reruns = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.recycleList)
        fun tapRerun(i: Int) {
            // Scrolls first, so that row i is laid out and has a view holder to click.
            reruns.scrollToPosition(i)
            TestApp.settle(200)
            reruns.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.linearRootView).performClick()
            TestApp.settle(300)
        }
        tapRerun(0)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(VodPlayActivity::class.java.name, started.component!!.className)
        val vod = started.getParcelableExtra<VodInfoItem>("data")!!
        assertEquals("s1e31", vod.epID)
        assertEquals("dailymotion", vod.type)
        assertEquals(ItemType.ITEM_1, started.getSerializableExtra("type"))

        // a youtube rerun without the youtube app warns first, then opens its link
        tapRerun(1)
        // The positive button of the warning dialog leads on to the link.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btPositive).performClick()
        assertEquals("https://video.example/s2/s2e3", shadowOf(activity).nextStartedActivity.getStringExtra("extra.url"))
        tapRerun(2)
        assertEquals("https://video.example/s3/s3e3", shadowOf(activity).nextStartedActivity.getStringExtra("extra.url"))

        // Row 3 is the first news row, coming after the rerun header, the rerun row and the news
        // header.
        list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.relRootView).performClick()
        TestApp.settle(300)
        val news = shadowOf(activity).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, news.component!!.className)
        assertEquals("news_n1.json", news.getParcelableExtra<NewsInfoDao>("data")!!.jsonUrl)

        // Row 0 is the rerun header; its more link must switch the bottom navigation to the video
        // tab.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvMore).performClick()
        TestApp.settle(500)
        assertEquals(R.id.navigationVideo, activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
    }

    @Test
    fun failedLoadShowsTheErrorDialog_whoseTryAgainReloads() {
        // The activity is built while the backend is down, so the first load fails. offline
        // restarts the server on the same port afterwards, so try again reaches it.
        TestApp.offline {
            activity = Robolectric.buildActivity(MainActivity::class.java, Intent("main_home")).setup().get()
            TestApp.settle(5000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.all_failed), dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        dialog.findViewById<Button>(R.id.btPositive).performClick()
        TestApp.settle(8000) { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(6, list.adapter!!.itemCount)
    }
}
