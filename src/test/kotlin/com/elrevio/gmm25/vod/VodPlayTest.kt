/*
 * Robolectric tests that drive the continue-watching list, the VOD player it opens and the comment
 * panel under the player, against the backend that TestApp starts. setUp starts the app and signs
 * in before every test. fromWatching opens the continue-watching screen, clicks one row and
 * returns the intent that the click started. play builds the player from that intent and waits for
 * a title, so tests that need a loaded player chain the two calls. Every wait goes through
 * TestApp.settle with a time limit and, where given, a condition that ends the wait early.
 */
package com.elrevio.gmm25.vod

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.TestApp
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.ui.vod.play.VodPlayActivity
import com.elrevio.gmm25.util.AppPreferences
import com.elrevio.gmm25.vod.item.VodInfoItem
import org.robolectric.shadows.ShadowDialog
import com.elrevio.gmm25.ui.vod.watching.WatchingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J15 continue watching, J13 the player it opens, J14 the comments under it. */
@RunWith(RobolectricTestRunner::class)
class VodPlayTest {
    @Before
    fun setUp() {
        TestApp.start()
        // Every test here starts signed in. The unknown-video test clears the user data itself so
        // that its like click is made without a user.
        TestApp.signIn()
    }

    /** Opens continue watching, taps row [row] and returns the intent it starts. */
    private fun fromWatching(row: Int): Intent {
        val activity = Robolectric.buildActivity(WatchingActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycleList)
        // Rows come in from the network after setup, so the click waits until the adapter holds at
        // least one row. findViewHolderForAdapterPosition gives null for a row that is not laid
        // out, so [row] must be on screen.
        TestApp.settle(5000) { list.adapter!!.itemCount > 0 }
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.ollRootView).performClick()
        // A short settle lets work posted by the click run before the started intent is read.
        // nextStartedActivity is null if nothing was started, and the callers' !! then fails.
        TestApp.settle(500)
        return shadowOf(activity).nextStartedActivity
    }

    private fun play(intent: Intent): VodPlayActivity {
        val activity = Robolectric.buildActivity(VodPlayActivity::class.java, intent).setup().get()
        // A non-empty tvTitle is taken as the sign that the video content has arrived and the
        // player views are filled.
        TestApp.settle(5000) { activity.findViewById<TextView>(R.id.tvTitle).text.isNotEmpty() }
        return activity
    }

    private fun text(activity: VodPlayActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun watchingListPagesAndOpensTheItemInThePlayer() {
        val activity = Robolectric.buildActivity(WatchingActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycleList)
        TestApp.settle(5000) { list.adapter!!.itemCount > 0 }
        // The first page fills 21 adapter rows. Scrolling to the last of them (position 20) makes
        // the list ask for more, and the count then settles at 30.
        assertEquals(21, list.adapter!!.itemCount)
        list.scrollToPosition(20)
        TestApp.settle(5000) { list.adapter!!.itemCount == 30 }
        assertEquals(30, list.adapter!!.itemCount)

        // fromWatching builds a fresh WatchingActivity, so row 0 is the first row of a new list,
        // not of the list scrolled above.
        val started = fromWatching(0)
        assertEquals(VodPlayActivity::class.java.name, started.component!!.className)
        assertEquals(ItemType.ITEM_1, started.getSerializableExtra("type"))
    }

    @Test
    fun playerShowsPlaylistAndLikesFollowsShares() {
        val activity = play(fromWatching(0))
        assertEquals("Moonlight Harbour", text(activity, R.id.tvChannelName))
        assertEquals("EP.31", text(activity, R.id.tvTitle))
        // The playlist of this show has 31 entries, and the video layout has a child once a player
        // view has been added to it.
        assertEquals(31, activity.findViewById<RecyclerView>(R.id.recycleList).adapter!!.itemCount)
        assertTrue(activity.findViewById<android.view.ViewGroup>(R.id.layoutVideo).childCount > 0)

        val likes = text(activity, R.id.tvLike).toInt() // not liked yet: only this test likes
        activity.findViewById<View>(R.id.imgLike).performClick()
        // The count is compared as text, so the wait ends only on the exact new number. For
        // example, "12" must become "13".
        TestApp.settle(3000) { text(activity, R.id.tvLike) == "${likes + 1}" }
        assertEquals("${likes + 1}", text(activity, R.id.tvLike))

        // the backend is shared by the test classes: follow from the state it holds
        val following = activity.findViewById<View>(R.id.btnSubscribe).isSelected
        // The click flips the follow state. Already following (selected) expects the first label
        // and one subscriber fewer; not following expects the other label and one more. The count
        // is the text after the first space of tvChannelSubscribe: 7 there expects 6 or 8.
        val label = if (following) "ติดตาม" else "กำลังติดตาม"
        val count = text(activity, R.id.tvChannelSubscribe).substringAfter(' ').toInt() + if (following) -1 else 1
        activity.findViewById<View>(R.id.btnSubscribe).performClick()
        TestApp.settle(3000) { text(activity, R.id.btnSubscribe) == label }
        assertEquals(label, text(activity, R.id.btnSubscribe))
        assertEquals("ติดตาม $count", text(activity, R.id.tvChannelSubscribe))

        activity.findViewById<View>(R.id.imgShare).performClick()
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does. Its text
        // must end in the share path of show s1, episode s1e31.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("share/s1/s1e31"))
    }

    @Test
    fun anUnknownVideoShowsTheFailedDialogAndSignedOutLikeAsksToSignIn() {
        AppPreferences.clearUserData()
        // An id the backend does not know, sent as a youtube item of type ITEM_3, makes the
        // content load fail.
        val item = VodInfoItem("nope", "nope1", null, null, null, null, "youtube", null, null)
        val activity = Robolectric.buildActivity(VodPlayActivity::class.java,
            Intent().putExtra("data", item).putExtra("type", ItemType.ITEM_3)).setup().get()
        TestApp.settle(4000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.contains("No video nope") })

        // Dismissing first means the next isShowing check can pass only on a new dialog, because
        // getLatestDialog would otherwise still return this dismissed one.
        ShadowDialog.getLatestDialog().dismiss()
        activity.findViewById<View>(R.id.imgLike).performClick()
        TestApp.settle(300)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(activity.getString(R.string.login_policy)))
    }

    /**
     * Collects the text of every TextView under v, depth first and in child order. Other leaf
     * views add nothing, so a tree without a TextView gives an empty list.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun commentsLoadAndAPostedCommentShows() {
        val activity = play(fromWatching(0))
        activity.findViewById<View>(R.id.frameCommentCount).performClick()
        // This is a lambda rather than a value because the comment list may not exist before the
        // panel opens, so each call looks it up again.
        val list = { activity.findViewById<RecyclerView>(R.id.recycleCommentList) }
        // Elvis binds tighter than >, so this reads (count ?: 0) > 0, and a missing list or
        // adapter counts as zero.
        TestApp.settle(5000) { list()?.adapter?.itemCount ?: 0 > 0 }
        assertEquals(5, list().adapter!!.itemCount)

        val send = activity.findViewById<View>(R.id.imgSend)
        val edit = activity.findViewById<EditText>(R.id.editComment)
        // Send stays disabled both for an empty box and for a blank one of three spaces, and
        // enables only once real text is typed.
        assertFalse(send.isEnabled)
        edit.setText("   ")
        assertFalse(send.isEnabled)
        edit.setText("Nice one")
        assertTrue(send.isEnabled)
        send.performClick()
        // The posted comment makes a sixth row, after which the top comment line is expected to
        // read "Comment 8".
        TestApp.settle(3000) { list().adapter!!.itemCount == 6 }
        assertEquals(6, list().adapter!!.itemCount)
        assertEquals("Comment 8", text(activity, R.id.tvCommentTop))
    }

    @Test
    fun anUnknownVideoTakesTheLoadingViewDown() {
        val item = VodInfoItem("nope", "nope1", null, null, null, null, "youtube", null, null)
        val activity = Robolectric.buildActivity(VodPlayActivity::class.java,
            Intent().putExtra("data", item).putExtra("type", ItemType.ITEM_3)).setup().get()
        // This test runs signed in, unlike the dialog test above, and checks only the views: the
        // empty state must show and the shimmer placeholder must leave.
        val empty = activity.findViewById<View>(R.id.stateEmpty)
        TestApp.settle(4000) { empty.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, empty.visibility)
        // This checks "not VISIBLE" rather than GONE, so either GONE or INVISIBLE passes.
        assertFalse(activity.findViewById<View>(R.id.shimPlaceholder).visibility == View.VISIBLE)
    }
}
