/*
 * Drives the news tab of MainActivity and the news detail screen under Robolectric on a fixed
 * w411dp-h891dp screen with native graphics, after TestApp has started and signed in. The helpers
 * reach the visible page list through the news fragment's child fragments, so each check follows
 * whichever page the pager shows. openNews, or a test's own build, must run first, because news,
 * pager and pageList all read through activity. The tests cover the banner and tab counts,
 * pull-to-refresh by synthetic touches, keyword search in a "search" child fragment, the detail
 * screen loaded from a JSON name, its error dialog, and state saving while another tab is shown.
 */
package com.elrevio.gmm25.news

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elrevio.gmm25.R
import com.elrevio.gmm25.TestApp
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.ui.main.MainActivity
import com.elrevio.gmm25.ui.news.NewsFragment
import com.elrevio.gmm25.ui.news.detail.NewsDetailActivity
import com.elrevio.gmm25.ui.news.page.NewsPageFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NewsTabTest {

    @Before
    fun setUp() {
        TestApp.start()
        TestApp.signIn()
    }

    /**
     * Assigned by openNews or by the test itself; news and pager throw until it is set.
     */
    private lateinit var activity: MainActivity
    /**
     * Looked up again on every read; first throws if no NewsFragment is attached yet.
     */
    private val news: Fragment get() = activity.supportFragmentManager.fragments.first { it is NewsFragment }
    private val pager get() = activity.findViewById<ViewPager>(R.id.pagerView)

    /**
     * The pager can attach several NewsPageFragment instances; the one whose userVisibleHint is
     * true is the shown page. The result is null until that page has a view.
     */
    private fun pageList(): RecyclerView? = news.childFragmentManager.fragments.filterIsInstance<NewsPageFragment>()
        .firstOrNull { it.userVisibleHint }?.view?.findViewById(R.id.recycleList)

    private fun openNews() {
        // The "main_home" action opens MainActivity, and setup drives it through create, start and
        // resume.
        activity = Robolectric.buildActivity(MainActivity::class.java, Intent("main_home")).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigationNews
        // Waits up to 8000 ms for the shown page to have rows; a missing list or adapter counts as
        // 0.
        TestApp.settle(8000) { (pageList()?.adapter?.itemCount ?: 0) > 0 }
    }

    private fun pullDown(view: View) {
        // All four events share the down time t, so they form one gesture.
        val t = SystemClock.uptimeMillis()
        // Down at y=10, moves to 200 and 500, up at 500, all at x=100: a 490 px pull downward,
        // which the next assert expects to leave the layout refreshing.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 500f, MotionEvent.ACTION_UP to 500f)
            .forEach { (action, y) -> view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0)) }
    }

    @Test
    fun tabShowsBannersAndTabbedLists_andPullToRefreshKeepsTheTab() {
        openNews()
        // The fixture data gives 2 banners, 2 tabs, and 4 items on the first tab.
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.recycleBanner).adapter!!.itemCount)
        assertEquals(2, activity.findViewById<TabLayout>(R.id.tabView).tabCount)
        assertEquals(4, pageList()!!.adapter!!.itemCount)

        pager.currentItem = 1
        // The second tab's list has 2 items once it is shown.
        TestApp.settle(1000) { pageList()?.adapter?.itemCount == 2 }
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refreshView)
        pullDown(refresh)
        // Checked right after the touch ends, before any settle, so the refresh must start on the
        // gesture itself.
        assertEquals(RefreshState.Refreshing, refresh.getState())
        TestApp.settle(5000) { refresh.getState() == RefreshState.None }
        assertEquals(RefreshState.None, refresh.getState())
        // After the refresh ends, the pager is still on the second tab and its list still holds 2
        // items.
        assertEquals(1, pager.currentItem)
        assertEquals(2, pageList()!!.adapter!!.itemCount)
    }

    @Test
    fun searchListsMatchingNews_cancelReturnsToTabs_emptyKeywordSearchesNothing() {
        openNews()
        val edit = activity.findViewById<EditText>(R.id.editSearch)
        // Searching with an empty field must not add the "search" fragment, even after 300 ms.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestApp.settle(300)
        assertNull(news.childFragmentManager.findFragmentByTag("search"))

        edit.setText("market")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A lambda, so the fragment and its list are looked up again on each call, since they
        // appear only after the search.
        val results = { news.childFragmentManager.findFragmentByTag("search")?.view?.findViewById<RecyclerView>(R.id.recycleList) }
        TestApp.settle(5000) { (results()?.adapter?.itemCount ?: 0) > 0 }
        // "market" matches exactly one story in the fixture data.
        assertEquals(1, results()!!.adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tabView).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnCancel).visibility)

        // a second keyword goes to the shown search
        edit.setText("bus")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The wait checks the first row's title, not the count, so it ends only once the new
        // results are bound.
        TestApp.settle(5000) { results()?.getChildAt(0)?.let { it.findViewById<TextView>(R.id.tvNewsName)?.text?.contains("bus") } == true }
        assertTrue(results()!!.getChildAt(0).findViewById<TextView>(R.id.tvNewsName).text.contains("bus"))

        // Cancel must clear the field and show the tabs again; the search fragment stays attached
        // but hidden, as the !! and isHidden require.
        activity.findViewById<View>(R.id.btnCancel).performClick()
        TestApp.settle(1000)
        assertEquals("", edit.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tabView).visibility)
        assertTrue(news.childFragmentManager.findFragmentByTag("search")!!.isHidden)
    }

    @Test
    fun detailShowsTextImageAndRelatedItems_andSharesTheLink() {
        // Only the fifth and sixth arguments are set, to "news" and the JSON name the detail
        // screen loads; the rest are empty.
        val data = NewsInfoDao("", "", "", "", "news", "news_n1.json", "")
        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java,
            Intent().putExtra("data", data)).setup().get()
        val list = detail.findViewById<RecyclerView>(R.id.recycleList)
        TestApp.settle(5000) { (list.adapter?.itemCount ?: 0) > 0 }
        // big, image, middle, small text, then the related-news row
        assertEquals(5, list.adapter!!.itemCount)
        detail.findViewById<View>(R.id.imgIconRight).performClick()
        // The started intent wraps the share intent under EXTRA_INTENT, as a chooser intent does.
        val share = shadowOf(detail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/share/news/n1"))
    }

    @Test
    fun detailOfAMissingStoryShowsTheError() {
        // A JSON name with no matching story, so the load fails.
        val data = NewsInfoDao("", "", "", "", "news", "no_such_story.json", "")
        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java,
            Intent().putExtra("data", data)).setup().get()
        // The error must show as a dialog, and the list must stay empty.
        TestApp.settle(5000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(0, detail.findViewById<RecyclerView>(R.id.recycleList).adapter!!.itemCount)
    }

    @Test
    fun stateIsSavedWhileAnotherTabIsShown() {
        // The controller is kept so the test can drive pause, stop and save itself.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent("main_home")).setup()
        activity = main.get()
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigationNews
        TestApp.settle(8000) { (pageList()?.adapter?.itemCount ?: 0) > 0 }
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigationHome
        val saved = Bundle()
        // Pause, then stop, then save, the order Android uses when the screen goes to the
        // background.
        main.pause().stop().saveInstanceState(saved)
        assertTrue(!saved.isEmpty)
    }
}
