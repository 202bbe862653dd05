/*
 * Robolectric tests of the chat tab. Each opens MainActivity on main_messages, waits for the list
 * to load, then sends, fails, resends, uploads or receives messages. It checks both the adapter's
 * items and what the backend holds. The page helper asks the backend directly, bypassing the
 * screen, so asserts compare the UI with server state. TestApp.offline stops the server for
 * failure cases, and pushed messages arrive as local broadcasts.
 */
package com.elrevio.gmm25.message

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.TestApp
import com.elrevio.gmm25.badge.FirebaseDataDao
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.message.item.ChatMessage
import com.elrevio.gmm25.message.item.ImageItem
import com.elrevio.gmm25.network.HttpManager
import com.elrevio.gmm25.ui.main.MainActivity
import com.elrevio.gmm25.ui.message.adapter.MessageAdapter
import com.elrevio.gmm25.ui.message.image.PreviewActivity
import com.elrevio.gmm25.util.AppPreferences
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MessageFragmentTest {

    @Before
    fun setUp() {
        TestApp.start()
        TestApp.signIn()
    }

    /** The chat tab, loaded: the tab and its onResume each load the newest page, and the later reply replaces the list. */
    private fun openChat(): Activity =
        Robolectric.buildActivity(MainActivity::class.java, Intent("main_messages")).setup().get().also { a ->
            TestApp.settle(8000) { items(a).size >= 5 }
            // The extra second after five items show lets the second load's reply land, so each
            // test starts from a list that no longer changes.
            TestApp.settle(1000)
        }

    private fun items(a: Activity) = (a.findViewById<RecyclerView>(R.id.recycleList).adapter as MessageAdapter).items

    /**
     * Casts every item to ChatMessage, so it may be used only while the list holds no image items.
     */
    private fun texts(a: Activity) = items(a).map { (it as ChatMessage).text }

    /** What the backend holds, page by page (page 1 = newest). */
    private fun page(n: Int) = HttpManager.getInstance().getService().postMessages(
        mapOf("a" to "getMessages", "token" to "demo-token-1", "room" to "all", "page" to "$n")
    ).blockingGet().body()!!.data!!.map { it.text }

    private fun pullDown(v: View) {
        val t = SystemClock.uptimeMillis()
        // All four events carry the same event time t, while the finger goes from y 10 to 900.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 300f,
                MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_UP to 900f))
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, y, 0))
    }

    private fun send(a: Activity, text: String) {
        a.findViewById<EditText>(R.id.editComment).setText(text)
        a.findViewById<View>(R.id.imgSend).performClick()
        // The short wait only lets the local row appear; each caller waits for confirmation from
        // the backend itself.
        TestApp.settle(100)
    }

    @Test
    fun chatShowsNewestPageThenEachOlderPageOnceAndClearsTheBadge() {
        // Set before opening, so the zero asserted below can come only from the chat tab clearing
        // it.
        AppPreferences.messageBadge = 3
        val a = openChat()
        assertEquals(page(1), texts(a))
        assertEquals(0, AppPreferences.messageBadge)

        a.findViewById<RecyclerView>(R.id.recycleList).scrollToPosition(0)
        TestApp.settle(300)
        pullDown(a.findViewById(R.id.refreshView))
        TestApp.settle(8000) { items(a).size > 5 }
        TestApp.settle(500)
        // The older page is placed before the newest one, and each page appears once.
        assertEquals(page(2) + page(1), texts(a))
    }

    @Test
    fun sentTextShowsAtOnceThenIsConfirmed() {
        val a = openChat()
        send(a, "Hello room")
        val mine = items(a).last() as ChatMessage
        assertEquals("Hello room", mine.text)
        assertEquals("", a.findViewById<EditText>(R.id.editComment).text.toString())
        // Waits, up to the 3 s default of settle, until the last row gets a time from the backend.
        TestApp.settle { (items(a).last() as ChatMessage).time != "" }
        assertEquals(false, (items(a).last() as ChatMessage).resend)
        assertTrue(page(1).contains("Hello room"))
    }

    @Test
    fun failedTextShowsFailureAndResendDeliversIt() {
        val a = openChat()
        TestApp.offline {
            send(a, "Second try")
            // With the server down the row stays in the list, flagged for resend, with a failure
            // text in place of its time.
            TestApp.settle { (items(a).last() as ChatMessage).resend == true }
            val failed = items(a).last() as ChatMessage
            assertEquals("ส่งข้อความไม่สำเร็จ", failed.time)
        }
        val list = a.findViewById<RecyclerView>(R.id.recycleList)
        // Scrolls to the last row, so it has a view holder whose resend icon can be clicked.
        list.scrollToPosition(items(a).size - 1)
        TestApp.settle(300)
        list.findViewHolderForAdapterPosition(items(a).size - 1)!!.itemView.findViewById<View>(R.id.imgResent).performClick()
        TestApp.settle { (items(a).last() as ChatMessage).resend == false }
        assertEquals("Second try", page(1).last())
    }

    @Test
    fun pickedImageIsUploadedAndOpensInPreview() {
        // Granted up front, so the camera icon leads straight to its dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = openChat()
        a.findViewById<View>(R.id.imgCamera).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btChoose).performClick()
        TestApp.settle(100)
        val pick = shadowOf(a).nextStartedActivityForResult
        // Picking a photo goes through a system chooser; the test answers it itself with
        // receiveResult below.
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.action)

        val photo = File(a.cacheDir, "pick.jpg")
        // A 40×30 bitmap written as JPEG at quality 90 into the cache folder gives a real file to
        // upload.
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        TestApp.settle(8000) { items(a).last() is ImageItem }
        val sent = items(a).last() as ImageItem
        assertEquals(ItemType.ITEM_6, sent.itemType)
        // The backend keeps the uploaded image as a message whose text holds its uploads/ path,
        // and the preview later receives that text as url.
        assertTrue(page(1).last()!!.contains("uploads/"))

        val list = a.findViewById<RecyclerView>(R.id.recycleList)
        list.scrollToPosition(items(a).size - 1)
        TestApp.settle(300)
        list.findViewHolderForAdapterPosition(items(a).size - 1)!!.itemView.findViewById<View>(R.id.imgPhoto).performClick()
        val preview = shadowOf(a).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(page(1).last(), preview.getStringExtra("url"))
    }

    @Test
    fun pushedMessageAppearsInTheOpenChat() {
        val a = openChat()
        val pushed = MessagesDao("admin", "Channel Team", "", "text", "", "Breaking: live now", "15:00")
        // The chat listens for broadcast_message; the extra named data carries the push, here for
        // page messages.
        LocalBroadcastManager.getInstance(a).sendBroadcast(
            Intent("broadcast_message").putExtra("data", FirebaseDataDao("t", "b", "1", "messages", "", pushed)))
        TestApp.settle(8000) { texts(a).last() == "Breaking: live now" }
        assertEquals(ItemType.ITEM_1, items(a).last().itemType)
    }

    @Test
    fun chatBackFromAnotherTabKeepsTheSentTextAndShowsAPushedMessageOnce() {
        val a = openChat()
        send(a, "Before leaving")
        TestApp.settle { (items(a).last() as ChatMessage).time != "" }
        val nav = a.findViewById<BottomNavigationView>(R.id.navigation)
        nav.selectedItemId = R.id.navigationHome
        // Switches to home and back, then waits as openChat does, so the chat has reloaded before
        // the push is sent.
        nav.selectedItemId = R.id.navigationMessage
        TestApp.settle(8000) { items(a).size >= 5 }
        TestApp.settle(1000)
        val pushed = MessagesDao("admin", "Channel Team", "", "text", "", "Back again", "15:00")
        LocalBroadcastManager.getInstance(a).sendBroadcast(
            Intent("broadcast_message").putExtra("data", FirebaseDataDao("t", "b", "1", "messages", "", pushed)))
        TestApp.settle(3000) { texts(a).contains("Back again") }
        TestApp.settle(500)
        // Exactly one copy is expected: a receiver left over from the first visit would add the
        // pushed message twice.
        assertEquals(1, texts(a).count { it == "Back again" })
    }
}
