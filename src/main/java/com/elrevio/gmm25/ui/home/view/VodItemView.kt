package com.elrevio.gmm25.ui.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.feed.item.VodRerunItem
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.ScreenUtil

/**
 * A rerun in the home feed's row of reruns: its cover, title and view count.
 */
class VodItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_home_vod, this, true)
    }

    /**
     * Fills the view from the item; a tap hands the item to the listener.
     */
    fun bind(item: VodRerunItem, listener: ((VodRerunItem) -> Unit)?) {

        val rootView = findViewById<LinearLayout>(ViewIds.Id.linearRootView)
        ScreenUtil.setViewWidth(context, 2.2f, rootView)

        val image = findViewById<ImageView>(ViewIds.Id.imgVideoImage)
        ScreenUtil.setViewSize(context, 2.2f, 3.7f, image)

        val videoName = findViewById<TextView>(ViewIds.Id.tvVideoName)
        videoName.text = item.title

        val views = findViewById<TextView>(ViewIds.Id.tvVideoViews)
        views.text = item.viewText

        val imageUrl = getImage(item)
        val img = findViewById<ImageView>(ViewIds.Id.imgVideoImage)
            ImageLoader.loadRoundedUrl(
                context = context,
                url = imageUrl,
                style = 1,
                imageView = img,
                widthRatio = 2.2f,
                heightRatio = 3.7f
            )

        rootView.setOnClickListener {
            listener?.invoke(item)
        }

    }

    /**
     * The cover image url, or empty text when there is none.
     */
    private fun getImage(item: VodRerunItem): String {
        return item.imgCover
            ?: ""
    }
}
