/*
 * Banner card for the VOD list: a FrameLayout that inflates its layout into itself on
 * construction, after which bind fills it from a BannerDao. bind sizes and rounds the root
 * container, loads the cover image and sets the title. It also routes a click on the root to the
 * caller's callback through a small listener class that holds the item.
 */
package com.elrevio.gmm25.ui.vod.cards

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.AppResources.ViewIds
import com.elrevio.gmm25.banner.BannerDao
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.ScreenUtil
import com.elrevio.gmm25.util.ViewClipper

class BannerView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_vod_banner, this, true)
    }

    /**
     * Can be called again on the same view; each call resizes, reloads the image and replaces the
     * root's click listener, so clicks report the last bound item.
     */
    fun bind(item: BannerDao, listener: ((BannerDao) -> Unit)?) {
        ScreenUtil.setViewSizeFromResource(
            context,
            1.1f,
            1.78f,
            R.dimen.default_margin_padding_normal,
            findViewById<RelativeLayout>(ViewIds.relRootView)
        )
        ViewClipper.applyRoundedOutline(
            context,
            findViewById<RelativeLayout>(ViewIds.relRootView)
        )
        // A null cover becomes an empty string, so the loader always receives a non-null URL.
        val url= item.imgCover?:""
        ImageLoader.loadRoundedUrl(
            context,
            url,
            1,
            findViewById<ImageView>(ViewIds.imgBanner),
            1.1f,
            1.78f
        )
        findViewById<TextView>(ViewIds.tvBanner).text = item.title
        findViewById<RelativeLayout>(
            ViewIds.relRootView
        ).setOnClickListener(BannerClickListener(listener, item))
    }

    /**
     * Captures the item at bind time; with a null listener a click does nothing.
     */
    private class BannerClickListener(
        private val listener: ((BannerDao) -> Unit)?,
        private val item: BannerDao
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            listener?.invoke(item)
        }
    }

}
