/*
 * Runs the app's main screen, which has five tab fragments under a bottom navigation view. The tab
 * fragments, the tabIds and the tabNames all use the same indexes, 0 to 4. A tab is opened by a
 * navigation click, a view-model navigation event or the launching intent, and each path ends in
 * showTab. showTab tells the old and new fragments about the change, records the tab's name in
 * MainManager and keeps current, which the back press also uses. Push messages arrive in
 * onReceiveNotification, which sends them either to shared view models or to a system
 * notification.
 */
package com.elrevio.gmm25.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.elrevio.gmm25.R
import com.elrevio.gmm25.badge.BadgeManager
import com.elrevio.gmm25.badge.FirebaseDataDao
import com.elrevio.gmm25.base.BaseActivity
import com.elrevio.gmm25.custom.fragment.FragmentStateManager
import com.elrevio.gmm25.message.item.ChatMessage
import com.elrevio.gmm25.ui.ad.AdPopupManager
import com.elrevio.gmm25.ui.home.HomeFragment
import com.elrevio.gmm25.ui.main.wrapper.TabReselectedEvent
import com.elrevio.gmm25.ui.message.MessageFragment
import com.elrevio.gmm25.ui.news.NewsFragment
import com.elrevio.gmm25.ui.schedule.ScheduleTabFragment
import com.elrevio.gmm25.ui.vod.VodFragment
import com.elrevio.gmm25.util.NotificationHelper
import com.elrevio.gmm25.util.RxBus
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson

/** The main screen: five tabs under a bottom navigation; the tab comes from the intent's action. */
class MainActivity : BaseActivity<MainViewModel>() {

    companion object {
        /**
         * Process-wide flags that are shared by every instance. isForeground is true between
         * onResume and onPause. isRunning is true from setupViews until onDestroy.
         */
        var isForeground = false
        var isRunning = false

        /**
         * These ids are in the same order as the fragments in createFragment, so indexOf(itemId)
         * gives the tab position.
         */
        private val tabIds = intArrayOf(
            R.id.navigationHome, R.id.navigationSchedule, R.id.navigationVideo,
            R.id.navigationNews, R.id.navigationMessage
        )
        /**
         * Holds the names that MainManager records, indexed like tabIds. For example, index 2 is
         * "vod".
         */
        private val tabNames = arrayOf("home", "schedule", "vod", "news", "messages")

        /** The tab an intent action opens: main_schedule, main_messages, else home. */
        fun tabFor(action: String?) = when (action) {
            "main_schedule" -> 1
            "main_messages" -> 4
            else -> 0
        }
    }

    /**
     * Builds the fragment for each position on demand. Its showFragment returns the fragment that
     * is now shown.
     */
    private lateinit var tabs: FragmentStateManager
    private lateinit var receiveNotificationViewModel: ReceiveNotificationViewModel
    private lateinit var receivedMessageViewModel: ReceivedMessageViewModel
    /**
     * Holds the tab fragment now on screen. It is null until the first showTab.
     */
    private var current: Fragment? = null

    private val navigation get() = findViewById<BottomNavigationView>(R.id.navigation)

    override fun getLayoutId() = R.layout.activity_main

    override fun createViewModel() = MainViewModel()

    override fun setupViews(savedInstanceState: Bundle?) {
        isRunning = true
        receiveNotificationViewModel = ViewModelProviders.of(this)[ReceiveNotificationViewModel::class.java]
        receivedMessageViewModel = ViewModelProviders.of(this)[ReceivedMessageViewModel::class.java]
        tabs = object : FragmentStateManager(findViewById(R.id.mainContainer), supportFragmentManager) {
            override fun createFragment(position: Int): Fragment = when (position) {
                0 -> HomeFragment()
                1 -> ScheduleTabFragment()
                2 -> VodFragment()
                3 -> NewsFragment()
                else -> MessageFragment()
            }
        }
        // The item id becomes a position, so navigationNews becomes 3. Returning true lets the
        // view mark the item as selected.
        navigation.setOnNavigationItemSelectedListener { showTab(tabIds.indexOf(it.itemId)); true }
        // A tap on the tab that is already open does not call showTab. It posts the tab's index so
        // that the tab can react, for example by scrolling up.
        navigation.setOnNavigationItemReselectedListener { RxBus.instance.post(TabReselectedEvent(tabIds.indexOf(it.itemId))) }
        BadgeManager.instance.attachBadge(this, navigation)
        // Setting selectedItemId goes through the listeners above. It becomes a showTab for a new
        // tab, or a reselect event for the tab already open.
        viewModel.navigation().observe(this, Observer { navigation.selectedItemId = it })
        // A null value counts as not fullscreen, so the navigation stays visible.
        viewModel.fullscreen.observe(this, Observer { navigation.visibility = if (it == true) View.GONE else View.VISIBLE })
        // the view starts on its first item, and selecting the selected item only counts as a reselect
        val first = tabFor(intent?.action)
        navigation.menu.getItem(first).isChecked = true
        // showTab is called directly because only setting isChecked does not run the selected
        // listener.
        showTab(first)
        AdPopupManager.instance.setIsEnable(true)
        AdPopupManager.instance.scheduleAutoShow()
    }

    /**
     * When the activity is already open, the new intent's action picks the tab. For example,
     * "main_schedule" selects tabIds[1], and an unknown action selects home.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        navigation.selectedItemId = tabIds[tabFor(intent?.action)]
    }

    /**
     * The old tab is told it is hidden before the swap, and the new tab is told it is visible
     * after the swap.
     */
    private fun showTab(index: Int) {
        (current as? FragmentVisibilityListener)?.onFragmentVisible(false)
        current = tabs.showFragment(index)
        // Runs the fragment transaction now, so the new fragment is attached before it gets
        // onFragmentVisible(true).
        supportFragmentManager.executePendingTransactions()
        MainManager.getInstance().setSelectedTab(tabNames[index])
        (current as? FragmentVisibilityListener)?.onFragmentVisible(true)
    }

    override fun onResume() {
        super.onResume()
        isForeground = true
        BadgeManager.instance.updateBadgeView()
    }

    override fun onPause() {
        isForeground = false
        super.onPause()
    }

    override fun onDestroy() {
        isRunning = false
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Gives the tab the first chance to use the press, for example to leave fullscreen. Only
        // if the tab does not use it does the activity go back.
        if ((current as? BackPressHandler)?.handleBackPress() == true) return
        super.onBackPressed()
    }

    override fun onReceiveNotification(param: FirebaseDataDao) {
        receiveNotificationViewModel.refreshEvent.value = Unit
        BadgeManager.instance.updateBadgeView()
        val message = param.messages
        // A chat message for the messages page goes to the chat room through the shared view
        // model. Every other push is shown as a system notification.
        if (param.page == "messages" && message != null) {
            // Serializes the payload to JSON and parses it back, which turns it into a ChatMessage
            // that has the matching fields.
            receivedMessageViewModel.receivedMessage.value = Gson().fromJson(Gson().toJson(message), ChatMessage::class.java)
        } else {
            NotificationHelper.showNotification(this, param)
        }
    }
}
