/*
 * Opens MainActivity with the main_schedule action and checks the weekly schedule tab: seven day
 * tabs, the pager on today's page and the single on-air row marked. It also covers the retry after
 * a failed load and state saving while another tab is shown. todayList digs from the activity's
 * fragments through the tab's child fragments to today's page list. It returns null at any missing
 * step, so settle conditions can poll it before loading ends.
 */
package com.elrevio.gmm25.schedule

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elrevio.gmm25.R
import com.elrevio.gmm25.TestApp
import com.elrevio.gmm25.ui.main.MainActivity
import com.elrevio.gmm25.ui.schedule.SchedulePageFragment
import com.elrevio.gmm25.ui.schedule.ScheduleTabFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ScheduleTabTest {

    @Before
    fun setUp() {
        TestApp.start()
        TestApp.signIn()
    }

    private lateinit var activity: MainActivity
    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; minus one gives "0" to "6", used both
     * as the page's id argument and as the pager index, so a Wednesday (4) gives "3".
     */
    private val today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1).toString()

    private fun todayList(): RecyclerView? {
        val tab = activity.supportFragmentManager.fragments.firstOrNull { it is ScheduleTabFragment } ?: return null
        val page = tab.childFragmentManager.fragments.filterIsInstance<SchedulePageFragment>()
            .firstOrNull { it.arguments!!.getString("id") == today } ?: return null
        return page.view?.findViewById(R.id.recycleList)
    }

    /**
     * Only rows attached to the list count, not every adapter item; a row is active when its
     * btnActive is visible.
     */
    private fun activeRows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }
        .filter { it.findViewById<View>(R.id.btnActive).visibility == View.VISIBLE }

    @Test
    fun opensOnTodaysPage_withTheProgrammeOnAirMarked() {
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent("main_schedule")).setup().get()
        TestApp.settle(8000) { todayList()?.let { activeRows(it).isNotEmpty() } == true }
        assertEquals(7, activity.findViewById<TabLayout>(R.id.tabView).tabCount)
        assertEquals(today.toInt(), activity.findViewById<ViewPager>(R.id.pagerView).currentItem)

        val active = activeRows(todayList()!!)
        assertEquals(1, active.size)
        // its "HH.mm - HH.mm" slot holds the time now
        val (start, end) = active[0].findViewById<Button>(R.id.btnTime).text.split(" - ").map { it.toFloat() }
        val now = SimpleDateFormat("HH.mm").format(Calendar.getInstance().time).toFloat()
        // Two-digit minutes keep float order equal to clock order: "20.30 - 21.15" gives 20.3 to
        // 21.15, and a time of 20.45 falls inside.
        assertTrue(now in start..end)
        assertTrue(active[0].findViewById<TextView>(R.id.textScheduleName).text.isNotEmpty())
    }

    @Test
    fun failedLoadShowsTheErrorDialog_whoseTryAgainReloads() {
        TestApp.offline {
            activity = Robolectric.buildActivity(MainActivity::class.java, Intent("main_schedule")).setup().get()
            // The first load runs inside offline, so the failure dialog has to appear before the
            // block ends.
            TestApp.settle(5000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.all_failed), dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Try again is tapped after offline has ended, so the reload can fill today's list.
        dialog.findViewById<Button>(R.id.btPositive).performClick()
        TestApp.settle(8000) { (todayList()?.adapter?.itemCount ?: 0) > 0 }
        assertEquals(7, activity.findViewById<TabLayout>(R.id.tabView).tabCount)
        assertTrue(todayList()!!.adapter!!.itemCount > 0)
    }

    @Test
    fun stateIsSavedWhileAnotherTabIsShown() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent("main_schedule")).setup()
        activity = main.get()
        TestApp.settle(8000) { (todayList()?.adapter?.itemCount ?: 0) > 0 }
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigationHome
        val saved = Bundle()
        // Saving after switching to the home tab must still produce a non-empty bundle.
        main.pause().stop().saveInstanceState(saved)
        assertTrue(!saved.isEmpty)
    }
}
