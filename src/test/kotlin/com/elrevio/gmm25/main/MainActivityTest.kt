/*
 * Robolectric tests of MainActivity's bottom navigation and toolbar, each run signed in with the
 * policy already accepted. The tab shown is read as the fragment manager's primary navigation
 * fragment. It is compared with the navigation's selected id and with MainManager's selected tab
 * name. The inputs are intents, taps on navigation items, pushed messages and recreation.
 */
package com.elrevio.gmm25.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.TestApp
import com.elrevio.gmm25.ui.firebase.MyFirebaseMessagingService
import com.elrevio.gmm25.ui.home.HomeFragment
import com.elrevio.gmm25.ui.main.MainActivity
import com.elrevio.gmm25.ui.main.MainManager
import com.elrevio.gmm25.ui.main.wrapper.TabReselectedEvent
import com.elrevio.gmm25.ui.message.MessageFragment
import com.elrevio.gmm25.ui.news.NewsFragment
import com.elrevio.gmm25.ui.profile.setting.SettingActivity
import com.elrevio.gmm25.ui.schedule.ScheduleTabFragment
import com.elrevio.gmm25.ui.vod.VodFragment
import com.elrevio.gmm25.util.AppPreferences
import com.elrevio.gmm25.util.RxBus
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() {
        TestApp.start()
        TestApp.signIn()
        AppPreferences.isPolicyAccepted = true
    }

    /**
     * The !! makes a test fail at once if no primary navigation fragment is set.
     */
    private fun MainActivity.shown() = supportFragmentManager.primaryNavigationFragment!!
    private val MainActivity.navigation get() = findViewById<BottomNavigationView>(R.id.navigation)

    @Test
    fun theIntentActionChoosesTheTabOnStartAndOnNewIntent() {
        // The intent's action names the tab, and the same mapping must hold for intents delivered
        // later through newIntent.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent("main_messages")).setup()
        val main = controller.get()
        assertEquals(R.id.navigationMessage, main.navigation.selectedItemId)
        assertTrue(main.shown() is MessageFragment)
        assertEquals("messages", MainManager.getInstance().getSelectedTab())
        controller.newIntent(Intent("main_schedule"))
        assertEquals(R.id.navigationSchedule, main.navigation.selectedItemId)
        assertTrue(main.shown() is ScheduleTabFragment)
        controller.newIntent(Intent("main_home"))
        assertTrue(main.shown() is HomeFragment)
        controller.newIntent(Intent("main_messages"))
        // An intent with no action falls back to the home tab, even right after the messages tab
        // was chosen.
        controller.newIntent(Intent())
        assertEquals(R.id.navigationHome, main.navigation.selectedItemId)
        assertEquals("home", MainManager.getInstance().getSelectedTab())
    }

    @Test
    fun theFiveTabsSwitchAndReselectingPostsTheIndex() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        assertTrue(main.shown() is HomeFragment)
        // Home comes last, so after the loop the home tab is selected and the next selection of it
        // is a reselect.
        val tabs = listOf(R.id.navigationSchedule to ScheduleTabFragment::class.java, R.id.navigationVideo to VodFragment::class.java,
            R.id.navigationNews to NewsFragment::class.java, R.id.navigationMessage to MessageFragment::class.java,
            R.id.navigationHome to HomeFragment::class.java)
        for ((id, type) in tabs) {
            main.navigation.selectedItemId = id
            assertEquals(type, main.shown().javaClass)
        }
        val posted = ArrayList<Int>()
        // The subscription is disposed right after the reselect, so the event must reach posted
        // before the selectedItemId assignment returns.
        val sub = RxBus.instance.toObservable(TabReselectedEvent::class.java).subscribe { posted.add(it.index) }
        main.navigation.selectedItemId = R.id.navigationHome
        sub.dispose()
        // Exactly one event, with index 0 for home, is expected; a second event or a different
        // index breaks the test.
        assertEquals(listOf(0), posted)
    }

    @Test
    fun pushesLightTheToolbarDotAndTheMessagesBadge() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val push = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        // A push for page news must light the toolbar dot; the second push, for page messages,
        // must leave the badge visible and showing 1.
        push.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf("page" to "news", "id" to "n1", "jsonUrl" to "news_n1.json")).build())
        TestApp.settle(500)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.imgNotification).visibility)
        push.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf("page" to "messages")).build())
        TestApp.settle(500)
        val badge = main.findViewById<TextView>(R.id.tvBadge)
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("1", badge.text.toString())
        // the avatar opens the settings of the signed-in user
        main.findViewById<View>(R.id.imgProfile).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun aRecreatedMainScreenKeepsItsTabShown() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        // recreate destroys the activity and builds a new one from its saved state; the fragment
        // restored for home must be attached, not merely present.
        controller.recreate()
        val shown = controller.get().shown()
        assertTrue(shown is HomeFragment)
        assertFalse(shown.isDetached)
    }
}
