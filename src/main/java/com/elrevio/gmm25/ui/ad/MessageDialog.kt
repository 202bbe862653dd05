/*
 * Shows an ad from an AdDao as a dialog with a transparent background, a banner image, optional
 * text and an optional action button, usually built through MessageDialogBuilder. onCreate
 * inflates the layout and wires everything, and the close button appears after the ad's delay.
 * Banner and button taps open the ad only when it has a link, while closing always works. Each of
 * these dismisses the dialog and restarts AdPopupManager's countdown for the next popup broadcast.
 * With null data nothing is wired.
 */
package com.elrevio.gmm25.ui.ad

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.elrevio.gmm25.R
import com.elrevio.gmm25.AppResources.ViewIds
import com.elrevio.gmm25.ad.AdDao
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.ScreenUtil

class MessageDialog(
        context: Context,
        private val data: AdDao?,
        private val clickCallback: ((AdDao?) -> Unit)?,
        private val closeCallback: (() -> Unit)?
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(R.layout.dialog_ad_banner_message)
        setupContent()
    }

    private fun setupContent() {
        // timeButtonClose is in seconds: 3 shows the close button after 3000 ms, and null shows it
        // right away. A null imgCover is passed to ImageLoader as an empty string.
        data?.let { ad ->
            val imgBanner = findViewById<ImageView>(ViewIds.imgBanner)
            // Sets the banner's width with factor 1.0f before loading, rather than choosing a rule
            // from the bitmap's shape as AdDialog does.
            ScreenUtil.setViewWidth(context, 1.0f, imgBanner)

            // Countdown show close button
            Handler().postDelayed({
                findViewById<ImageView>(ViewIds.imgClose).visibility = View.VISIBLE
            }, (ad.timeButtonClose ?: 0) * 1000L)

            // Load banner image
            ImageLoader.loadUrlWithOptions(
                    context,
                    ad.imgCover ?: "",
                    RequestOptions()
                            .placeholder(R.drawable.shape_placeholder_image)
                            .error(R.drawable.img_all_error_image),
                    imgBanner
            )

            // Null or empty text hides the view as GONE, so it takes no layout space.
            val tvText = findViewById<TextView>(ViewIds.tvText)
            tvText.text = ad.text
            tvText.visibility = if (!ad.text.isNullOrEmpty()) View.VISIBLE else View.GONE

            // The button is shown only when textButton is non-empty, so an ad without it offers
            // only banner and close taps.
            val btnNext = findViewById<Button>(ViewIds.btnNext)
            btnNext.text = ad.textButton
            btnNext.visibility = if (!ad.textButton.isNullOrEmpty()) View.VISIBLE else View.GONE

            findViewById<ImageView>(ViewIds.imgBanner).setOnClickListener(MessageBannerClickListener(ad, this))
            findViewById<Button>(ViewIds.btnNext).setOnClickListener(MessageButtonClickListener(ad, this))
            findViewById<ImageView>(ViewIds.imgClose).setOnClickListener(MessageCloseClickListener(ad, this))
        }
    }

    /**
     * Needs a non-empty linkUrl. It then dismisses the dialog, starts a countdown of timeAds
     * seconds (20 gives 20000 ms) and hands the dialog's data to clickCallback.
     */
    private class MessageBannerClickListener(private val data: AdDao, private val dialog: MessageDialog) :
            View.OnClickListener {
        override fun onClick(v: View?) {
            if (!data.linkUrl.isNullOrEmpty()) {
                dialog.dismiss()
                AdPopupManager.instant.startCountdown((data.timeAds ?: 0) * 1000L)
                dialog.clickCallback?.invoke(dialog.data)
            }
        }
    }

    /**
     * Behaves exactly like a banner tap, so both routes lead to the same callback.
     */
    private class MessageButtonClickListener(private val data: AdDao, private val dialog: MessageDialog) :
            View.OnClickListener {
        override fun onClick(v: View?) {
            if (!data.linkUrl.isNullOrEmpty()) {
                dialog.dismiss()
                AdPopupManager.instant.startCountdown((data.timeAds ?: 0) * 1000L)
                dialog.clickCallback?.invoke(dialog.data)
            }
        }
    }

    /**
     * Closing restarts the countdown and calls closeCallback without checking for a link.
     */
    private class MessageCloseClickListener(private val data: AdDao, private val dialog: MessageDialog) :
            View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
            AdPopupManager.instant.startCountdown((data.timeAds ?: 0) * 1000L)
            dialog.closeCallback?.invoke()
        }
    }

    class MessageDialogBuilder(private val context: Context) {
        private var data: AdDao? = null
        private var clickCallback: ((AdDao?) -> Unit)? = null
        private var closeCallback: (() -> Unit)? = null

        fun setData(data: AdDao): MessageDialogBuilder { this.data = data; return this }
        fun setClickCallback(cb: ((AdDao?) -> Unit)?): MessageDialogBuilder { this.clickCallback = cb; return this }
        /**
         * This overload erases to the same JVM signature as the one above, so it is renamed for
         * the JVM. It wraps the non-null callback so that a null ad is never passed on.
         */
        @JvmName("setAdClickCallback")
        fun setClickCallback(cb: (AdDao) -> Unit): MessageDialogBuilder { this.clickCallback = { ad -> ad?.let(cb) }; return this }
        fun setCloseCallback(cb: (() -> Unit)?): MessageDialogBuilder { this.closeCallback = cb; return this }
        fun build() = MessageDialog(context, data, clickCallback, closeCallback)
    }
}
