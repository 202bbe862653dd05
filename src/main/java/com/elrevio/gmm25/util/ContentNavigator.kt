/*
 * Opens the screen that matches a banner's type: an episode screen, a news detail screen or an
 * external URL. In every case the banner's jsonUrl is the only banner data passed on.
 */
package com.elrevio.gmm25.util

import android.app.Activity
import android.content.Intent
import com.elrevio.gmm25.banner.BannerDao
import com.elrevio.gmm25.news.model.NewsInfoDao
import com.elrevio.gmm25.ui.news.detail.NewsDetailActivity
import com.elrevio.gmm25.ui.vod.episode.EpisodeActivity

object ContentNavigator {
    fun navigate(activity: Activity?, data: BannerDao) {
        activity?.apply {
            // Any other type, or a null activity, does nothing.
            when (data.type) {
                "vod" -> {
                    val intent = Intent(this, EpisodeActivity::class.java)
                    intent.putExtra("url", data.jsonUrl)
                    startActivity(intent)
                }
                "news" -> {
                    val intent = Intent(this, NewsDetailActivity::class.java)
                    // Only the type and the URL are filled in, and every other argument is empty.
                    intent.putExtra("data",
                        NewsInfoDao("", "", "", "", "news", data.jsonUrl, ""))
                    startActivity(intent)
                }
                "web" -> {
                    UrlOpener.openUrl(this, data.jsonUrl)
                }
            }
        }
    }
}
