/*
 * Routes a tapped push notification to the right screen and then finishes. setupViews subscribes
 * to the view model before asking it to route the launch intent. A non-empty rerunId opens
 * EpisodeActivity with that id as its url extra. Result data with a jsonUrl opens
 * NewsDetailActivity. Everything else, including navigation events, goes to MainActivity with the
 * target as the intent action.
 */
package com.elrevio.gmm25.ui.firebase

import android.content.Intent
import android.os.Bundle
import android.view.Window
import androidx.lifecycle.Observer
import com.elrevio.gmm25.base.BaseActivity
import com.elrevio.gmm25.ui.main.MainActivity
import com.elrevio.gmm25.ui.news.detail.NewsDetailActivity
import com.elrevio.gmm25.ui.vod.episode.EpisodeActivity

class ResultFirebaseActivity : BaseActivity<ResultFirebaseViewModel>() {

    private val TAG = "ResultFirebaseActivity"

    override fun getLayoutId(): Int {
        return -1
    }

    override fun createViewModel(): ResultFirebaseViewModel {
        return createResultViewModel()
    }

    fun createResultViewModel(): ResultFirebaseViewModel {
        return ResultFirebaseViewModel()
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        observeViewModel()
        viewModel.routeIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    private fun observeViewModel() {
        with(viewModel) {
            loading.observe(this@ResultFirebaseActivity, Observer { showLoading(it) })
            navigation.observe(this@ResultFirebaseActivity, Observer { navigateTo(it) })
            rerunId.observe(this@ResultFirebaseActivity, Observer {
                if (it.isNotEmpty()) {
                    val intent = Intent(this@ResultFirebaseActivity, EpisodeActivity::class.java).apply {
                        // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the
                        // target in the task instead of stacking a new copy on top.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        putExtra("url", it)
                    }
                    this@ResultFirebaseActivity.startActivity(intent)
                    this@ResultFirebaseActivity.finish()
                } else {
                    navigateTo("main_home")
                }
            })
            resultData.observe(this@ResultFirebaseActivity, Observer {
                // The news detail screen receives the whole result object as its data extra.
                if (!it.jsonUrl.isNullOrEmpty()) {
                    val intent = Intent(
                        this@ResultFirebaseActivity, NewsDetailActivity::class.java
                    ).apply {
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        putExtra("data", it)
                    }
                    this@ResultFirebaseActivity.startActivity(intent)
                    this@ResultFirebaseActivity.finish()
                } else {
                    navigateTo("main_home")
                }
            })
        }
    }

    private fun navigateTo(it: String) {
        val intent = Intent(this, MainActivity::class.java)
        // When the view model's currentAction is OPEN_FIREBASE_ACTIVITY, an existing MainActivity
        // in the task is reused. Otherwise the task is cleared and MainActivity starts a new one.
        if (viewModel.currentAction == "OPEN_FIREBASE_ACTIVITY") {
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        } else {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        intent.action = it
        this.startActivity(intent)
        this.finish()
    }
}
