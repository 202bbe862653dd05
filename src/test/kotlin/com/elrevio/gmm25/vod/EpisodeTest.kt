/*
 * Exercises EpisodeActivity opened for vod_s1.json: the list built from cover, description and
 * episode rows, and local paging of episodes. It also covers following the show against the
 * backend, the sign-in prompt when signed out, and where an episode tap leads. open waits until
 * the list adapter has items. types reads the view type of every adapter position, not only
 * laid-out rows, so counts cover the whole list. Tests that skip TestApp.signIn run signed out.
 */
package com.elrevio.gmm25.vod

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.TestApp
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.network.HttpManager
import com.elrevio.gmm25.ui.vod.cards.VodDescriptionView
import com.elrevio.gmm25.ui.vod.episode.EpisodeActivity
import com.elrevio.gmm25.vod.item.VodDescriptionItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** J12: the show's episode screen, opened with extra "url" as the tab grid, banners and pushes open it. */
@RunWith(RobolectricTestRunner::class)
class EpisodeTest {
    @Before
    fun setUp() {
        TestApp.start()
    }

    private fun open(): Pair<EpisodeActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(EpisodeActivity::class.java, Intent().putExtra("url", "vod_s1.json")).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycleList)
        // adapter!! throws if the list has no adapter yet.
        TestApp.settle(5000) { list.adapter!!.itemCount > 0 }
        return activity to list
    }

    private fun types(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) }

    @Test
    fun showsCoverDescriptionAndEpisodesPagedLocally() {
        TestApp.signIn()
        val (activity, list) = open()
        // cover, description, the first episode large, 29 more, and the loading row (31 episodes, 30 a page)
        val t = types(list)
        assertEquals(listOf(ItemType.ITEM_4, ItemType.ITEM_5, ItemType.ITEM_2).map { it.ordinal }, t.take(3))
        // With the large first episode, these 29 complete the 30 of the first page.
        assertEquals(29, t.count { it == ItemType.ITEM_3.ordinal })
        assertEquals(ItemType.PROGRESS.ordinal, t.last())
        val cover = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Moonlight Harbour", cover.findViewById<TextView>(R.id.tvTitle).text.toString())
        val more = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tvReadMore)
        more.performClick()
        TestApp.settle(800)
        assertEquals("ซ่อนเพิ่มเติม", more.text.toString())

        list.scrollToPosition(t.size - 1)
        // Scrolling to the loading row fetches the next page: the 31st episode adds one ITEM_3 (29
        // + 1 = 30), and with all 31 shown the loading row is gone.
        TestApp.settle(4000) { types(list).last() != ItemType.PROGRESS.ordinal }
        assertEquals(30, types(list).count { it == ItemType.ITEM_3.ordinal })
        assertFalse(types(list).contains(ItemType.PROGRESS.ordinal))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun followToggleSubscribesAndUnsubscribes() {
        TestApp.signIn()
        val (activity, _) = open()
        val follow = activity.findViewById<View>(R.id.btnFavorite)
        // the backend is shared by the test classes: start from the state it holds
        val before = status()
        // The button must first show the backend's state before it is toggled.
        TestApp.settle(3000) { follow.isSelected == before }
        assertEquals(before, follow.isSelected)
        follow.performClick()
        // Waits until both the backend and the button have flipped; the second click must bring
        // both back.
        TestApp.settle(3000) { status() != before && follow.isSelected != before }
        assertEquals(!before, follow.isSelected)
        assertEquals(!before, status())
        follow.performClick()
        TestApp.settle(3000) { status() == before && follow.isSelected == before }
        assertEquals(before, follow.isSelected)
        assertEquals(before, status())
    }

    @Test
    fun signedOutFollowAsksToSignIn() {
        val (activity, _) = open()
        activity.findViewById<View>(R.id.btnFavorite).performClick()
        TestApp.settle(500)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(activity.findViewById<View>(R.id.btnFavorite).isSelected)
    }

    @Test
    fun episodeTapWithoutPlayServicesOpensTheWebPage() {
        val (activity, list) = open()
        // Position 3 is the first small episode row, after cover, description and the large first
        // episode.
        list.scrollToPosition(3)
        TestApp.settle(500)
        list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.imgVideoImage).performClick()
        TestApp.settle(500)
        val started = shadowOf(activity).nextStartedActivity
        // no browser with custom tabs here: the in-app web view gets the episode's web page
        assertEquals("https://www.example.com/watch/s1e30", started.getStringExtra("extra.url"))
    }

    /** The follow state the backend keeps for the seeded user and show s1. */
    private fun status(): Boolean = HttpManager.getInstance().getService()
        .subscribe(mapOf("a" to "getStatusSubscribe", "token" to "demo-token-1", "vodID" to "s1"))
        .blockingGet().body()!!.statusSubscribe == true

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aShortDescriptionAfterALongOneHidesReadMore() {
        val (_, list) = open()
        val card = list.findViewHolderForAdapterPosition(1)!!.itemView as VodDescriptionView
        val more = card.findViewById<View>(R.id.tvReadMore)
        // The same card is set up twice, so the second call must hide the read-more view the long
        // text showed; twenty repeats make 620 characters.
        card.setupView(VodDescriptionItem("A harbour town keeps a secret. ".repeat(20)))
        TestApp.settle(500)
        assertEquals(View.VISIBLE, more.visibility)
        card.setupView(VodDescriptionItem("Short."))
        TestApp.settle(500)
        assertEquals(View.GONE, more.visibility)
    }
}
