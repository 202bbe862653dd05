/*
 * Shows one VOD programme's detail screen: a collapsing cover header above a two-column grid of
 * episodes, all fed by EpisodeViewModel LiveData. setupViews wires the click handlers, observers,
 * loading switcher and grid, and then asks the view model to load from the launching intent;
 * onNewIntent clears the grid and loads again. Row clicks, page buttons and scrolling near the end
 * go to the view model. It answers by posting lists, page splices, items to play or URLs, which
 * the observers apply to the adapter or turn into navigation. The favourite button mirrors the
 * subscribed state, and subscribeMessage turns that state into a push topic subscribe or
 * unsubscribe.
 */
package com.elrevio.gmm25.ui.vod.episode

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseActivity
import com.elrevio.gmm25.itemtype.ItemType
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.custom.widget.EndlessScrollListener
import com.elrevio.gmm25.custom.widget.StateSwitcher
import com.elrevio.gmm25.badge.FirebaseDataDao
import com.elrevio.gmm25.vod.VodEpisodeCoverDao
import com.elrevio.gmm25.vod.VodHighlight
import com.elrevio.gmm25.vod.item.VodInfoItem
import com.elrevio.gmm25.ui.ad.AdPopupManager
import com.elrevio.gmm25.ui.main.MainActivity
import com.elrevio.gmm25.ui.vod.adapter.EpisodeAdapter
import com.elrevio.gmm25.ui.vod.play.VodPlayActivity
import com.elrevio.gmm25.util.Analytics
import com.elrevio.gmm25.util.DialogHelper
import com.elrevio.gmm25.util.DrawableUtils
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.NotificationHelper
import com.elrevio.gmm25.util.PushTopics
import com.elrevio.gmm25.util.ScreenUtil
import com.elrevio.gmm25.util.UrlOpener
import com.elrevio.gmm25.util.ViewClipper
import kotlinx.android.synthetic.main.activity_episode.*

class EpisodeActivity : BaseActivity<EpisodeViewModel>() {

    private lateinit var adapter: EpisodeAdapter
    private lateinit var switcher: StateSwitcher

    private val tag: String = "EpisodeActivity"

    override fun getLayoutId(): Int { return R.layout.activity_episode }
    // Typed view of the base class's view model, so calls here need no cast.
    private val episodeViewModel: EpisodeViewModel get() { return super.getViewModel() }
    override fun createViewModel(): EpisodeViewModel { return EpisodeViewModel(); }

    override fun setupViews(bundle: Bundle?){
        imgBack.setOnClickListener(createClickListener())
        imgPlay.setOnClickListener(createClickListener())
        DrawableUtils.setSelectorImage(this, btnFavorite, R.drawable.img_vod_favorite_blue, R.drawable.img_vod_favorite_grey)
        ViewClipper.applyCircleOutline(this, btnFavorite)
        btnFavorite.setOnClickListener(createClickListener())
        observeViewModel()
        setupStateSwitcher()
        initRecycler()
        // Loading comes last, so any result is posted after the observers, switcher and adapter
        // that handle it have been set up.
        episodeViewModel.loadFromIntent(intent)
    }

    override fun onBackPressed() {
        // When MainActivity is not running, for example when this screen was opened straight from
        // a notification, back starts MainActivity instead of leaving the app.
        if(MainActivity.isRunning)
            super.onBackPressed()
        else
        {
            val intent = Intent(this, MainActivity::class.java)
            // NEW_TASK together with CLEAR_TASK removes the current task, so this screen does not
            // stay below the main screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Old rows are cleared and the grid is refreshed before the new load, so the previous
        // programme's episodes do not show while the new one loads.
        adapter.items.clear()
        adapter.notifyDataChanged()
        episodeViewModel.loadFromIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // Set on every start, so the ad popup manager tags this screen again after returning from
        // the player or another activity.
        AdPopupManager.instance.currentPage = "rerun_detail"
    }

    private fun observeViewModel() {
        episodeViewModel.messageLiveData.observe(this, Observer { text ->
            DialogHelper.showDialog(this,
                    getString(R.string.all_failed), text,
                    getString(R.string.all_try_again), null
            )
        })

        episodeViewModel.loadingLiveData.observe(this, Observer { switcher.showLoading() })
        // Hides the cover and the loading state together.
        episodeViewModel.dismissLiveData.observe(this, Observer { relCover.visibility = View.GONE
            switcher.hideLoading()
        })

        // The observer body is empty, so refreshSignal emissions have no effect on this screen.
        episodeViewModel.refreshSignal.observe(this, Observer { })

        episodeViewModel.channel.observe(this, Observer { bindDetail(it) })

        // A non-empty list replaces the adapter's items. An empty list keeps whatever rows are
        // already there and only stops the app bar from collapsing.
        episodeViewModel.episodeList.observe(this, Observer { list: ArrayList<ItemTypeParcel> ->
            relCover.visibility = View.VISIBLE
            switcher.showContent()
            if(list.size > 0) {
                adapter.items = list
                adapter.notifyDataChanged()
            }
            else
                resetAppBar()
        })

        // Replaces the row at position with the page's items. Example: position 4 with 3 items
        // removes row 4 and inserts rows 4 to 6, so row 4 is reported as changed and rows 5 and 6
        // as inserted (start 5, count 2). This relies on vodHighlight being non-empty.
        episodeViewModel.pageData.observe(this, Observer { it:VodHighlight ->
            adapter.items.removeAt(it.position)
            adapter.items.addAll(it.position, it.vodHighlight)
            adapter.notifyItemChanged(it.position)
            adapter.notifyItemRangeInserted(it.position + 1, it.vodHighlight.size - 1)
        })

        episodeViewModel.moreEpisodes.observe(this, Observer { list ->
            episodeViewModel.setAutoPlay(false)
            // The last item is the loading row; replace it with the loaded episodes
            val start = adapter.itemCount - 1
            adapter.items.removeAt(start)
            adapter.items.addAll(list)
            adapter.notifyItemChanged(start)
            adapter.notifyItemRangeInserted(start + 1, list.size - 1)
        })

        episodeViewModel.currentVod.observe(this, Observer { openPlayer(it) })
        episodeViewModel.playerVod.observe(this, Observer { openPlayer(it) })
        episodeViewModel.suggestedVod.observe(this, Observer {
            UrlOpener.openUrlFromFragment(this, it.linkUrl)
        })
        episodeViewModel.webUrl.observe(this, Observer {
            UrlOpener.openUrlFromFragment(this, it)
        })
        episodeViewModel.externalUrl.observe(this, Observer {
            DialogHelper.showMessage(this,
                getString(R.string.text_warning_app_youtube),
                createPlayAction(it)
            )
        })
        episodeViewModel.subscribed.observe(this, Observer {
            // Safe call, because the synthetic view reference may be null when this runs.
            btnFavorite?.isSelected = it
        })
        episodeViewModel.loginRequired.observe(this, Observer { showLoginPolicy() })
        episodeViewModel.subscribeMessage.observe(this, Observer {
            // The direction comes from the current subscribed value, so subscribed must already be
            // updated when the topic is posted.
            if(episodeViewModel.subscribed.value == true)
                PushTopics.lazyInstance.subscribe(this, it)
            else
                PushTopics.lazyInstance.unsubscribe(this, it)
        })
    }

    private fun setupStateSwitcher(){

        // Switches between the grid, the shimmer placeholder and the empty layout. The value 500
        // is passed to the builder as its delay.
        switcher = StateSwitcher.Builder(this)
                .setRecyclerView(recycleList)
                .setShimmerLayout(shimPlaceholder)
                .setEmptyLayout(frameEmpty)
                .setDelay(500)
                .build()
    }

    private fun initRecycler() {
        adapter = EpisodeAdapter()
        adapter.setClickListeners(createPlayHandler(), createPageHandler())

        // Two columns: ITEM_3 rows take one span each (two per row), and the full-width types take
        // both.
        val layoutManager = GridLayoutManager(this, 2)
        layoutManager.spanSizeLookup = createSpanSizeLookup()

        recycleList.layoutManager = layoutManager
        recycleList.adapter = adapter
        recycleList.addOnScrollListener(createScrollListener())
        recycleList.isNestedScrollingEnabled = true
    }

    private fun bindDetail(cover: VodEpisodeCoverDao) {
        // The cover is shown only when the programme has an episode.
        relCover.visibility = if(cover.episode == null) View.GONE else View.VISIBLE
        ScreenUtil.setViewHeight(this, 1.78f, appbar)
        // A missing image URL is passed as an empty string instead of null.
        ImageLoader.loadUrl(this, cover.imgHorizontal ?: "", imgCoverBg)
    }

    private fun openPlayer(item: VodInfoItem) {
        val intent = Intent(this, VodPlayActivity::class.java)
        // The item and its type travel under the extra keys "data" and "type".
        intent.putExtra("data", item)
        intent.putExtra("type", item.itemType)
        startActivity(intent)
    }

    // Stops the toolbar from collapsing when there is no content
    private fun resetAppBar(){
        var params = collapsing.layoutParams as AppBarLayout.LayoutParams
        // A scrollFlags value of 0 drops all collapse behaviour, so the header stays fully
        // expanded.
        params.scrollFlags = 0
        collapsing.layoutParams = params
    }

    private fun createSpanSizeLookup(): GridLayoutManager.SpanSizeLookup {
        return object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {

                // Maps the adapter's view type back to an ItemType by ordinal, so the adapter must
                // use ordinals as its view types.
                val type = ItemType.values().firstOrNull { it.ordinal == adapter.getItemViewType(position) }

                val gridSpan = when(type)
                {
                    ItemType.ITEM_2,
                    ItemType.ITEM_4,
                    ItemType.ITEM_5,
                    ItemType.PROGRESS -> 2
                    ItemType.ITEM_3 -> 1
                    else -> -1
                }

                return gridSpan
            }
        }
    }

    private fun createPlayAction(url:String):()->Unit{
        return { UrlOpener.openUrlFromFragment(this, url) }
    }

    private fun createPlayHandler():(VodInfoItem)->Unit{
        // Logs the play event as epID_title. It then passes whether Google Play services and the
        // YouTube app are present, so the view model can choose between the in-app player, a web
        // URL or the external-app prompt.
        return { item ->
            Analytics.lazyInstance.logEvent("page_rerun", "view_play", item.epID + "_" + item.title)
            val isGMS = PushTopics.lazyInstance.isGmsAvailable(this)
            val isYoutube = PushTopics.lazyInstance.isAppInstalled(this, "com.google.android.youtube")
            episodeViewModel.openVodItem(item, isGMS, isYoutube)
        }
    }

    private fun createPageHandler():(Int)->Unit {
        // The view model answers through pageData, which splices the page in at this position.
        return { startPosition ->
            episodeViewModel.loadNextPage(startPosition)
        }
    }

    private fun createScrollListener(): EndlessScrollListener {
        // The value 12 is passed to EndlessScrollListener, which decides when onLoadMore fires.
        return object : EndlessScrollListener(12) {
            override fun onLoadingChanged(isLoading: Boolean) {
                Log.d(tag, isLoading.toString())
            }
            override fun onLoadMore() {
                // Turning auto-play on first lets shouldAutoLoad report true. After the load one
                // second later, the moreEpisodes observer turns it off again.
                episodeViewModel.setAutoPlay(true)
                // Handler() is bound to the calling thread's looper, here the UI thread.
                Handler().postDelayed({
                    episodeViewModel.loadNextEpisodes()
                }, 1000L)
            }

            override fun isLastPage(): Boolean {
                // No further loads are requested once the view model reports no more pages.
                return !episodeViewModel.hasMorePages
            }

            override fun shouldAutoLoad(): Boolean {
                return episodeViewModel.isAutoPlay()
            }
        }
    }

    private fun createClickListener(): View.OnClickListener? {
        // One listener serves the back, play and favourite views, branching on the clicked view's
        // id.
        return object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (v?.id) {
                    R.id.imgBack -> finish()
                    R.id.imgPlay -> episodeViewModel.refreshCurrentVod()
                    // Requests the opposite of the current state. The button itself changes only
                    // when the view model posts subscribed.
                    R.id.btnFavorite -> episodeViewModel.setSubscribed(!btnFavorite.isSelected)
                }
            }
        }
    }

    override fun onReceiveNotification(param: FirebaseDataDao) {
        Log.d(tag, "onReceiveNotification")
        // Notifications that arrive while this screen is open are shown through
        // NotificationHelper.
        NotificationHelper.showNotification(this, param)
    }
}
