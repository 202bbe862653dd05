/*
 * Shows one sent image in the chat list, using the view_message_send_image layout inflated into
 * this frame. bind sizes the photo, shows the time and resend marks, and loads the image URL from
 * the message text through Glide. A target then replaces the loaded bitmap with a version that has
 * rounded corners. A photo tap passes the ChatMessage to the callback.
 */
package com.elrevio.gmm25.ui.message.image2

import android.content.Context
import android.graphics.Bitmap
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
import com.elrevio.gmm25.R
import com.elrevio.gmm25.Res.ViewIds
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.message.item.ChatMessage
import com.elrevio.gmm25.util.ScreenUtil

class SentImageMessageView @JvmOverloads constructor(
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

    fun bind(item: ItemTypeParcel, position: Int, onClick: ((ChatMessage) -> Unit)?) {
        // Items that are not a ChatMessage leave the view as it is, including anything from an
        // earlier bind.
        if (item is ChatMessage) {
            // Sets the photo's width through ScreenUtil with the factor 1.5f.
            ScreenUtil.setViewWidth(context, 1.5f, findViewById(ViewIds.imgPhoto))
            findViewById<TextView>(ViewIds.tvTime).text = item.time
            // An empty time is hidden with INVISIBLE, which keeps its space in the layout.
            findViewById<TextView>(ViewIds.tvTime).visibility = if (item.time.isNullOrEmpty()) INVISIBLE else VISIBLE
            // The resend icon shows only when resend is true. A null value counts as false.
            findViewById<ImageView>(ViewIds.imgResent).visibility = if (item.resend == true) VISIBLE else INVISIBLE
            findViewById<ImageView>(ViewIds.imgPhoto)?.setOnClickListener(TextClickListener(onClick, item))

            // The image URL is the message text, and a null text is loaded as an empty string. The
            // 800 by 800 override limits the decoded size.
            Glide.with(context).asBitmap().load(item.text ?: "")
                .apply(
                    RequestOptions().override(800, 800).placeholder(R.drawable.shape_placeholder_image)
                        .error(R.drawable.img_all_error_image)
                ).into(object :
                    BitmapImageViewTarget(findViewById<ImageView>(ViewIds.imgPhoto)) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // super sets the plain bitmap first. It is then replaced by the rounded
                        // drawable.
                        super.onResourceReady(resource, transition)
                        val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, resource)
                        // The radius grows with the bitmap. For example, a 600 px wide bitmap gets
                        // a 20 px radius.
                        circularBitmapDrawable.cornerRadius = resource.width / 30f
                        findViewById<ImageView>(ViewIds.imgPhoto).setImageDrawable(circularBitmapDrawable)
                    }
                })
        }
    }

    private class TextClickListener(
        private val onItemClick: ((ChatMessage) -> Unit)?,
        private val item: ItemTypeParcel
    ) : OnClickListener {

        override fun onClick(v: View) {
            // The cast holds because bind only attaches this listener inside the ChatMessage
            // branch.
            onItemClick?.invoke(item as ChatMessage)
        }
    }
}
