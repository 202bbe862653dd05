/*
 * Shows an image the user has uploaded in the chat, for an ImageItem that holds both a local file
 * and, once sent, a ChatMessage. bind sets a placeholder and then starts a Glide load of the
 * message text URL. That load uses the local file as its thumbnail, so the user's own picture can
 * appear while the remote copy arrives. RoundedImageTarget rounds the corners of the result and
 * then passes the local file to AESHelper.decryptOfflineFile. Photo taps pass the ChatMessage to
 * onClick.
 */
package com.elrevio.gmm25.ui.message.image2

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.crypto.aes.file.AESHelper
import com.elrevio.gmm25.R
import com.elrevio.gmm25.Res.ViewIds
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.message.item.ChatMessage
import com.elrevio.gmm25.message.item.ImageItem
import com.elrevio.gmm25.message.item.LocalImageItem
import com.elrevio.gmm25.util.ScreenUtil

class UploadedImageMessageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_message_send_image, this, true)
    }

    fun bind(
        item: ItemTypeParcel,
        position: Int,
        onResend: ((LocalImageItem, Int) -> Unit)?,
        onClick: ((ChatMessage) -> Unit)?
    ) {
        // Does nothing unless the item is an ImageItem whose message is not null.
        if (item is ImageItem) {
            val message = item.message
            if (message != null) {
                ScreenUtil.setViewWidth(context, 1.5f, findViewById(ViewIds.imgPhoto))
                // The placeholder is set before the load starts, so a recycled row does not keep
                // showing its earlier image.
                findViewById<ImageView>(ViewIds.imgPhoto).setImageResource(R.drawable.shape_placeholder_image)

                // The thumbnail request loads the local file through a Uri. The main request loads
                // the text URL, capped at 800 by 800 pixels.
                Glide.with(context)
                    .asBitmap()
                    .load(message.text ?: "")
                    .thumbnail(Glide.with(this).asBitmap().load(Uri.fromFile(item.file)))
                    .apply(
                        RequestOptions()
                            .override(800, 800)
                            .placeholder(R.drawable.shape_placeholder_image)
                            .error(R.drawable.img_all_error_image)
                    )
                    .into(
                        RoundedImageTarget(
                            findViewById<ImageView>(ViewIds.imgPhoto),
                            this,
                            item,
                            onClick
                        )
                    )
                findViewById<TextView>(ViewIds.tvTime).text = message.time
                findViewById<TextView>(ViewIds.tvTime).visibility =
                    if (message.time.isNullOrEmpty()) INVISIBLE else VISIBLE
                // The resend mark shows only when resend is exactly true.
                findViewById<ImageView>(ViewIds.imgResent).visibility =
                    if (message.resend == true) VISIBLE else INVISIBLE
                findViewById<ImageView>(ViewIds.imgPhoto)?.setOnClickListener(
                    ImageClickListener(
                        message,
                        this,
                        item,
                        onClick
                    )
                )
            }
        }
    }

    class RoundedImageTarget(
        view: ImageView,
        private val messageView: UploadedImageMessageView,
        private val item: ItemTypeParcel,
        private val onClick: ((ChatMessage) -> Unit)?
    ) : BitmapImageViewTarget(view) {

        /**
         * Runs when the thumbnail or the full image is ready. Each bitmap is given corners at one
         * thirtieth of its width, so a 900 px wide bitmap gets a 30 px radius.
         */
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            super.onResourceReady(resource, transition)
            val circularBitmapDrawable =
                RoundedBitmapDrawableFactory.create(messageView.context.resources, resource)
            circularBitmapDrawable.cornerRadius = resource.width / 30f

            messageView.findViewById<ImageView>(ViewIds.imgPhoto).setImageDrawable(
                circularBitmapDrawable
            )

            (item as ImageItem).file?.let { file ->
                AESHelper.decryptOfflineFile(file)
            }
        }
    }

    private class ImageClickListener(
        private val message: ChatMessage,
        private val messageView: UploadedImageMessageView,
        private val item: ItemTypeParcel,
        private val onItemClick: ((ChatMessage) -> Unit)?
    ) : OnClickListener {

        /**
         * Passes the message, not the ImageItem, to the click callback.
         */
        override fun onClick(v: View) {
            onItemClick?.invoke(message)
        }
    }
}
