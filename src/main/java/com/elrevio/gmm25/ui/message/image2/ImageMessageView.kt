/*
 * Shows a received image message. The layout is inflated once at construction, and bind fills it
 * from a ChatMessage with the time label, the sender's profile picture and the photo. Glide loads
 * the photo from the message text and redraws it with rounded corners. Tapping the photo hands the
 * whole message to the caller's listener, and items that are not ChatMessage leave the view
 * untouched.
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
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.message.item.ChatMessage
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.ScreenUtil

class ImageMessageView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_message_receive_image, this, true)
    }
    fun bind(item: ItemTypeParcel, listener: ((ChatMessage) -> Unit)?) {
        if(item is ChatMessage) {
            // Runs on every bind, so a recycled view is resized again for each message.
            ScreenUtil.setViewWidth(context,1.5f, findViewById(ViewIds.Id.imgPhoto))
            findViewById<TextView>(ViewIds.Id.tvTime).text = item.time
            // INVISIBLE keeps the label's space, so rows with and without a time keep the same
            // layout.
            findViewById<TextView>(ViewIds.Id.tvTime).visibility =
                if(item.time.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            findViewById<ImageView>(ViewIds.Id.imgPhoto)?.let {
                // Each bind replaces the previous click listener, so a recycled view reports its
                // current message, not an earlier one.
                it.setOnClickListener(object :OnClickListener{
                    override fun onClick(view: View?) {
                        listener?.invoke(item)
                    }
                }) }
            ImageLoader.loadUrlWithStyle(
                context,
                item.profileImg?:"",3,findViewById(ViewIds.Id.imgProfileImg))
            // The message text is the image source, with null becoming an empty string. The decode
            // is capped at 800 by 800, the placeholder shows while loading, and the error drawable
            // shows on failure.
            Glide.with(context)
                .asBitmap()
                .load(item.text?:"")
                .apply(RequestOptions()
                    .override(800, 800)
                    .placeholder(R.drawable.shape_placeholder_image)
                    .error(R.drawable.img_all_error_image))
                .into(object :BitmapImageViewTarget(findViewById(ViewIds.Id.imgPhoto)){
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        super.onResourceReady(resource, transition)
                        // super shows the plain bitmap first, and the rounded copy then replaces
                        // it; an 800 px wide bitmap gets a radius of 800 / 30, about 26.7 px.
                        val circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.resources, resource)
                        // corner radius scales with the bitmap width
                        circularBitmapDrawable.cornerRadius = resource.width / 30.0f
                        findViewById<ImageView>(ViewIds.Id.imgPhoto).setImageDrawable(circularBitmapDrawable)
                    }
                })
        }
    }
}
