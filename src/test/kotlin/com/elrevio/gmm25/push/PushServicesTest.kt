/*
 * Hands push messages straight to the app's Firebase and HMS messaging services and checks what a
 * push can change: the badge counters in AppPreferences, local broadcasts and a posted system
 * notification. setUp signs in and registers one receiver for both broadcast actions, so every
 * broadcast lands in received in arrival order. After each push the main looper is idled so work
 * the service posted has run before the asserts. The HMS tests set MainActivity.isForeground
 * first: with it false a notification is posted and nothing is counted, with it true the reverse.
 */
package com.elrevio.gmm25.push

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.elrevio.gmm25.TestApp
import com.elrevio.gmm25.badge.FirebaseDataDao
import com.elrevio.gmm25.ui.firebase.MyFirebaseMessagingService
import com.elrevio.gmm25.ui.firebase.ResultFirebaseActivity
import com.elrevio.gmm25.ui.firebase.huawei.MyHmsMessageService
import com.elrevio.gmm25.ui.main.MainActivity
import com.elrevio.gmm25.ui.notification.NotificationActivity
import com.elrevio.gmm25.util.AppPreferences
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.huawei.hms.push.RemoteMessage as HmsRemoteMessage

@RunWith(RobolectricTestRunner::class)
class PushServicesTest {

    /**
     * A getter, so each read gives the current test's application.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance per test method, so this list only ever holds the broadcasts of
     * the running test.
     */
    private val received = ArrayList<Intent>()

    @Before
    fun setUp() {
        TestApp.start()
        TestApp.signIn()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) { received.add(intent) }
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter("broadcast_message"))
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter("broadcast_default"))
    }

    /**
     * The bundle stands for an FCM message with a notification part: the title, a body made from
     * it (fcm("Chat") gives "Chat body"), then each pair as a data entry.
     */
    private fun fcm(title: String, vararg data: Pair<String, String>) {
        val b = Bundle()
        b.putString("gcm.n.e", "1")
        b.putString("gcm.notification.title", title)
        b.putString("gcm.notification.body", "$title body")
        data.forEach { (k, v) -> b.putString(k, v) }
        // A new service instance is created for every message, which is passed to it directly
        // rather than through the system.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(b))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The JSON carries both the display fields and the routing fields a push holds.
     */
    private fun hms(json: String) {
        Robolectric.buildService(MyHmsMessageService::class.java).create().get()
            .onMessageReceived(HmsRemoteMessage("hms", null, json))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth first, exact text match; the lazy sequence stops at the first hit, and null means no
     * view holds the text.
     */
    private fun findText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    @Test
    fun fcmPushCountsTheBadgeAndShowsTheBannerWhoseTapOpensTheRouting() {
        val activity = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        fcm("Breaking", "id" to "nt17", "page" to "news", "jsonUrl" to "news_n1.json")

        assertEquals(1, AppPreferences.notificationBadge)
        // single throws unless exactly one broadcast arrived.
        assertEquals("broadcast_default", received.single().action)
        val banner = findText(activity.window.decorView, "Breaking")!!
        (banner.parent.parent as View).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ResultFirebaseActivity::class.java.name, next.component!!.className)
        assertEquals("OPEN_FIREBASE_ACTIVITY", next.action)
        assertEquals("nt17", next.getStringExtra("id"))
        assertEquals("news", next.getStringExtra("page"))
        assertEquals("news_n1.json", next.getStringExtra("jsonUrl"))
    }

    @Test
    fun fcmMessagesPushCountsTheMessageBadge_onlyWhenSignedIn() {
        fcm("Chat", "page" to "messages", "messages" to """{"messagesFrom":"admin","type":"text","text":"Hi"}""")
        assertEquals(1, AppPreferences.messageBadge)
        assertEquals(0, AppPreferences.notificationBadge)
        assertEquals("broadcast_message", received.single().action)
        assertEquals("Chat", received.single().getParcelableExtra<FirebaseDataDao>("data")!!.title)

        // Once signed out, neither a messages push nor a push for another page moves either
        // counter.
        AppPreferences.clearUserData()
        fcm("Again", "page" to "messages")
        fcm("Other", "page" to "home")
        assertEquals(1, AppPreferences.messageBadge)
        assertEquals(0, AppPreferences.notificationBadge)
    }

    @Test
    fun newTokensAreStored() {
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("fcm-token-2")
        Robolectric.buildService(MyHmsMessageService::class.java).create().get().onNewToken("hms-token-2")
        assertEquals("fcm-token-2", AppPreferences.getFcmToken())
        assertEquals("hms-token-2", AppPreferences.getHmsToken())
    }

    @Test
    fun hmsPushInTheBackgroundPostsANotificationThatOpensTheRouting() {
        MainActivity.isForeground = false
        hms("""{"title":"Rerun","body":"Episode 2 is up","id":"nt18","page":"rerun","jsonUrl":"vod_s1.json"}""")

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification is looked up under id 100; the !! fails the test if nothing was posted.
        val n = shadowOf(manager).getNotification(100)!!
        assertEquals("Rerun", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Episode 2 is up", n.extras.getString(Notification.EXTRA_TEXT))
        // savedIntent is the intent wrapped in the PendingIntent, so the tap's target and extras
        // are checked without sending it.
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(ResultFirebaseActivity::class.java.name, open.component!!.className)
        assertEquals("OPEN_FIREBASE_ACTIVITY", open.action)
        assertEquals("rerun", open.getStringExtra("page"))
        assertEquals("vod_s1.json", open.getStringExtra("jsonUrl"))
        assertEquals(0, AppPreferences.notificationBadge)
        assertEquals(0, received.size)
    }

    @Test
    fun hmsPushWithTheMainScreenInFrontCountsAndBroadcasts() {
        MainActivity.isForeground = true
        hms("""{"title":"Home","body":"New show","id":"nt20","page":"home","jsonUrl":""}""")
        hms("""{"title":"Chat","body":"Hi","page":"messages"}""")
        // isForeground is held on MainActivity's class rather than on an instance, so it is reset
        // before the asserts for the tests that follow.
        MainActivity.isForeground = false

        assertEquals(1, AppPreferences.notificationBadge)
        assertEquals(1, AppPreferences.messageBadge)
        assertEquals(listOf("broadcast_default", "broadcast_message"), received.map { it.action })
        assertEquals("home", received[0].getParcelableExtra<FirebaseDataDao>("data")!!.page)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With the main screen in front no notification is posted under id 100.
        assertNull(shadowOf(manager).getNotification(100))
    }
}
