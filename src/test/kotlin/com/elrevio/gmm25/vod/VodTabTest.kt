/*
 * Robolectric tests of the VOD tab of the main screen: the banners and the view and click reports
 * they send, the continue-watching row, and the tabbed grid of shows with its paging,
 * pull-to-refresh, failed loads and saved state. openTab starts MainActivity, selects the video
 * item in the bottom navigation and waits for the grid. grid finds the RecyclerView of whichever
 * ViewPager page is on screen, so after any page change or refresh the tests look the grid up
 * again instead of keeping a reference. Counts of reports that reached the server are read through
 * TestApp.server.counted. setUp only starts the app, and the tests that need a user sign in
 * themselves.
 */
package com.elrevio.gmm25.vod

import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elrevio.gmm25.R
import com.elrevio.gmm25.TestApp
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.ui.main.MainActivity
import com.elrevio.gmm25.ui.vod.episode.EpisodeActivity
import com.elrevio.gmm25.ui.vod.watching.WatchingActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J11: the VOD tab of the main screen. */
@RunWith(RobolectricTestRunner::class)
class VodTabTest {
    @Before
    fun setUp() {
        // No sign-in here, so the tests that need a user call TestApp.signIn before openTab.
        TestApp.start()
    }

    /** Starts the main screen and selects the VOD tab, as a person does; waits for the first grid page. */
    private fun openTab(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Setting selectedItemId runs the item's selection listener as a tap on it would.
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigationVideo
        // Elvis binds tighter than >, so while the pager or its list is not built yet the count
        // reads as 0 and the wait goes on.
        TestApp.settle(8000) { grid(activity)?.adapter?.itemCount ?: 0 > 0 }
        return activity
    }

    private fun grid(activity: MainActivity): RecyclerView? {
        val pager = activity.findViewById<ViewPager>(R.id.pagerView) ?: return null
        // ViewPager lays its pages side by side and scrolls, so the page on screen is the child
        // whose left edge equals scrollX. For example, with pages 1080 wide, page 1 sits at left
        // 1080 and shows when scrollX is 1080. Child index need not match page index, hence the
        // search.
        val page = (0 until pager.childCount).map { pager.getChildAt(it) }.firstOrNull { it.left == pager.scrollX } ?: return null
        return page.findViewById(R.id.recycleList)
    }

    @Test
    fun showsBannersWatchingRowAndTabGridAndReportsBanners() {
        TestApp.signIn()
        val activity = openTab()
        // Signed in, the tab shows 3 banners, a visible continue-watching header, and 10 items in
        // the continue-watching row.
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.recycleBanner).adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.linearHeader).visibility)
        assertEquals(10, activity.findViewById<RecyclerView>(R.id.recycleWatching).adapter!!.itemCount)
        val tabs = activity.findViewById<TabLayout>(R.id.tabView)
        assertEquals(listOf("All shows", "Highlights"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // first page of json/vod_tab1_p1.json: 15 shows and the loading row
        val list = grid(activity)!!
        assertEquals(16, list.adapter!!.itemCount)
        // The last row, index 15, is of the loading type.
        assertEquals(ItemType.PROGRESS.ordinal, list.adapter!!.getItemViewType(15))

        // the auto-slide moves on to the second banner after 5 s and reports that it was seen
        TestApp.settle(8000) { TestApp.server.counted("bannersView:rerun:b2") > 0 }
        assertEquals(1, TestApp.server.counted("bannersView:rerun:b2"))

        // a banner tap reports the click and opens the show through ContentNavigator
        val banners = activity.findViewById<RecyclerView>(R.id.recycleBanner)
        // The auto-slide has moved the banner list, so it is scrolled back and given time to lay
        // out. Without that, findViewHolderForAdapterPosition(0) could give null.
        banners.scrollToPosition(0)
        TestApp.settle(300)
        banners.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.relRootView).performClick()
        TestApp.settle(3000) { TestApp.server.counted("bannersClick:rerun:b1") > 0 }
        assertEquals(1, TestApp.server.counted("bannersClick:rerun:b1"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(EpisodeActivity::class.java.name, started.component!!.className)
        // The show is identified only by the url extra that EpisodeActivity receives.
        assertEquals("vod_s1.json", started.getStringExtra("url"))

        activity.findViewById<View>(R.id.tvMore).performClick()
        assertEquals(WatchingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun gridLoadsItsNextPageAndPullToRefreshKeepsTheTab() {
        TestApp.signIn()
        val activity = openTab()
        val list = grid(activity)!!
        // Scrolling to the loading row at index 15 makes the grid ask for its second page.
        list.scrollToPosition(15)
        TestApp.settle(4000) { list.adapter!!.itemCount == 19 }
        // page 2 (json/vod_tab1_p2.json) replaces the loading row: 15 + 4 shows, no more pages
        assertEquals(19, list.adapter!!.itemCount)
        // All 19 rows are shows, so no loading row is left at the end.
        assertTrue((0 until 19).all { list.adapter!!.getItemViewType(it) == ItemType.ITEM.ordinal })
        // reselecting the VOD tab brings the grid back to its first row
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigationVideo
        TestApp.settle(1000)
        // The grid kept from before is still the shown one, because the pager did not change page.
        assertEquals(0, (list.layoutManager as GridLayoutManager).findFirstVisibleItemPosition())

        val pager = activity.findViewById<ViewPager>(R.id.pagerView)
        // With smoothScroll false the pager moves at once, so grid() can find the second page
        // without waiting for an animation. That tab's grid holds 6 rows.
        pager.setCurrentItem(1, false)
        TestApp.settle(4000) { grid(activity)?.adapter?.itemCount == 6 }
        assertEquals(6, grid(activity)!!.adapter!!.itemCount)

        pull(activity.findViewById(R.id.refreshRerun))
        // The wait needs both the 6 rows and the second tab selected. The pager, tab layout and
        // grid are all looked up again afterwards rather than reused.
        TestApp.settle(6000) { grid(activity)?.adapter?.itemCount == 6 && activity.findViewById<TabLayout>(R.id.tabView).selectedTabPosition == 1 }
        assertEquals(1, activity.findViewById<ViewPager>(R.id.pagerView).currentItem)
        assertEquals(1, activity.findViewById<TabLayout>(R.id.tabView).selectedTabPosition)
        assertEquals(6, grid(activity)!!.adapter!!.itemCount)
    }

    @Test
    fun signedOutTheContinueWatchingRowStaysHidden() {
        val activity = openTab()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.linearHeader).visibility)
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.recycleBanner).adapter!!.itemCount)
        assertEquals(16, grid(activity)!!.adapter!!.itemCount)
    }

    /** A finger drags the refresh layout down and lets go. */
    private fun pull(view: View) {
        // All three events share the down time t. The move drags from y 10 to y 1500 within 50 ms,
        // a pull of 1490 px, and the up at the same point lets go. onTouchEvent is called
        // directly, so no intercepting parent sees the events.
        val t = SystemClock.uptimeMillis()
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100f, 1500f, 0))
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100f, 1500f, 0))
    }

    @Test
    fun aFailedFirstLoadShowsTheEmptyViewAndAPageShownAgainReloads() {
        // This test runs signed out.
        val activity = openTab()
        val list = grid(activity)!!
        // The first tab gets its second page (19 rows) before the failure. Finding only 16 rows
        // after returning to it later shows that a fresh first page was loaded.
        list.scrollToPosition(15)
        TestApp.settle(4000) { list.adapter!!.itemCount == 19 }
        val pager = activity.findViewById<ViewPager>(R.id.pagerView)
        // the second tab's first page fails to come: its empty view replaces the loading one
        TestApp.offline {
            pager.setCurrentItem(1, false)
            // The empty view is a sibling of the grid, found through the grid's parent. That
            // parent is a ViewParent, hence the cast to View.
            TestApp.settle(4000) { (grid(activity)?.parent as View?)?.findViewById<View>(R.id.scrollEmpty)?.visibility == View.VISIBLE }
        }
        assertEquals(View.VISIBLE, (grid(activity)!!.parent as View).findViewById<View>(R.id.scrollEmpty).visibility)
        // the first tab shown again fetches its first page anew
        pager.setCurrentItem(0, false)
        TestApp.settle(4000) { grid(activity)?.adapter?.itemCount == 16 }
        assertEquals(16, grid(activity)!!.adapter!!.itemCount)
    }

    @Test
    fun stateIsSavedWhileAnotherTabIsShown() {
        // The controller is kept, not just the activity, so the test can drive pause, stop and
        // saveInstanceState later.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigationVideo
        TestApp.settle(8000) { grid(main.get())?.adapter?.itemCount ?: 0 > 0 }
        // The test switches away to the home tab before saving, so the VOD tab's state is saved
        // while another tab is on screen.
        main.get().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigationHome
        val saved = Bundle()
        // Pause and stop come before saveInstanceState, as when the app goes to the background.
        // The test checks only that something was written to the bundle.
        main.pause().stop().saveInstanceState(saved)
        assertTrue(!saved.isEmpty)
    }
}
