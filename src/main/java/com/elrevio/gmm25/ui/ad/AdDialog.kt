/*
 * Shows an ad from an AdDao as a borderless image dialog with a transparent background, usually
 * built through AdDialogBuilder. onCreate inflates the layout and wires the content. The close
 * button appears only after the ad's delay, and the banner is sized by the shape of its loaded
 * bitmap. Banner taps and close taps both dismiss the dialog and restart AdPopupManager's
 * countdown, so the next popup broadcast gets scheduled. With null data nothing is wired, so
 * neither button reacts.
 */
package com.elrevio.gmm25.ui.ad

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.elrevio.gmm25.R
import com.elrevio.gmm25.AppResources.ViewIds
import com.elrevio.gmm25.ad.AdDao
import com.elrevio.gmm25.util.ScreenUtil

class AdDialog(
        context: Context,
        val data: AdDao?,
        val clickCallback: ((AdDao?) -> Unit)?,
        val closeCallback: (() -> Unit)?
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(R.layout.dialog_ad_banner_image)
        setupContent()
    }

    private fun setupContent() {
        // timeButtonClose and timeAds are seconds. For example, timeButtonClose 5 shows the close
        // button after 5000 ms, and null gives 0, so the button shows as soon as the posted
        // message runs.
        data?.let { ad ->
            // Countdown show close button
            Handler().postDelayed({
                findViewById<ImageView>(ViewIds.imgClose).visibility = View.VISIBLE
            }, (ad.timeButtonClose ?: 0) * 1000L)

            // Load banner image with Glide
            Glide.with(context)
                    .asBitmap()
                    .load(ad.imgCover)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.shape_placeholder_image)
                            .error(R.drawable.img_all_error_image))
                    .into(AdBannerTarget(findViewById(ViewIds.imgBanner), this))

            // Banner click
            findViewById<ImageView>(ViewIds.imgBanner).setOnClickListener(AdBannerClickListener(ad, this))

            // Close button
            findViewById<ImageView>(ViewIds.imgClose).setOnClickListener(AdCloseClickListener(ad, this))
        }
    }

    /**
     * Picks the sizing rule from the bitmap's shape, each with factor 1.0f: an 800x400 or square
     * image takes the width-based layout, and a 400x800 image takes the height-wrapping one.
     */
    private class AdBannerTarget(
            imageView: ImageView,
            private val dialog: AdDialog
    ) : BitmapImageViewTarget(imageView) {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            super.onResourceReady(resource, transition)
            if (resource.width >= resource.height) {
                ScreenUtil.setViewWidthFixedHeight(dialog.context, 1.0f, dialog.findViewById(ViewIds.imgBanner))
                dialog.findViewById<ImageView>(ViewIds.imgBanner).setImageBitmap(resource)
            } else {
                ScreenUtil.setViewHeightWrap(dialog.context, 1.0f, dialog.findViewById(ViewIds.imgBanner))
                dialog.findViewById<ImageView>(ViewIds.imgBanner).setImageBitmap(resource)
            }
        }
    }

    /**
     * Taps do nothing when linkUrl is null or empty. Otherwise the dialog closes, a new countdown
     * of timeAds seconds starts (30 gives 30000 ms), and clickCallback receives the dialog's data.
     */
    private class AdBannerClickListener(
            private val data: AdDao,
            private val dialog: AdDialog
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (!data.linkUrl.isNullOrEmpty()) {
                dialog.dismiss()
                AdPopupManager.instant.startCountdown((data.timeAds ?: 0) * 1000L)
                dialog.clickCallback?.invoke(dialog.data)
            }
        }
    }

    /**
     * Closing always restarts the countdown, unlike a banner tap, which needs a link.
     */
    private class AdCloseClickListener(
            private val data: AdDao,
            private val dialog: AdDialog
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
            AdPopupManager.instant.startCountdown((data.timeAds ?: 0) * 1000L)
            dialog.closeCallback?.invoke()
        }
    }

    class AdDialogBuilder(private val context: Context) {
        private var data: AdDao? = null
        private var clickCallback: ((AdDao?) -> Unit)? = null
        private var closeCallback: (() -> Unit)? = null

        fun setData(data: AdDao): AdDialogBuilder { this.data = data; return this }
        fun setClickCallback(cb: ((AdDao?) -> Unit)?): AdDialogBuilder { this.clickCallback = cb; return this }
        /**
         * Both overloads take a one-argument function type that erases to the same JVM signature,
         * so this one needs its own JVM name. It wraps the non-null callback so that a null ad is
         * skipped rather than passed on.
         */
        @JvmName("setAdClickCallback")
        fun setClickCallback(cb: (AdDao) -> Unit): AdDialogBuilder { this.clickCallback = { ad -> ad?.let(cb) }; return this }
        fun setCloseCallback(cb: (() -> Unit)?): AdDialogBuilder { this.closeCallback = cb; return this }
        fun build() = AdDialog(context, data, clickCallback, closeCallback)
    }
}
