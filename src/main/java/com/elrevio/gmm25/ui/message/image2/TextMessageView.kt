/*
 * Shows a received text message. bind loads the sender's profile picture, sets the time and puts
 * the message text into an AutoLinkTextView that marks hashtags and URLs in one colour with
 * underlines. Only URL taps reach textClickListener and hashtag taps are dropped; items that are
 * not ChatMessage leave the view untouched.
 */
package com.elrevio.gmm25.ui.message.image2

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.message.item.ChatMessage
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.ScreenUtil
import com.luseen.autolinklibrary.AutoLinkMode
import com.luseen.autolinklibrary.AutoLinkOnClickListener
import com.luseen.autolinklibrary.AutoLinkTextView

class TextMessageView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_message_receive_text, this, true)
    }
    fun bind(item: ItemTypeParcel, recyclePool: RecyclerView.RecycledViewPool, textClickListener: ((String) -> Unit)?, objectClickListener: ((Any) -> Unit)?) {
        // Width is set again on each bind, so recycled rows are resized for the current message.
        if(item is ChatMessage) {
            ScreenUtil.setViewWidth(context,1.3f, findViewById(ViewIds.Id.relRootView))
            ImageLoader.loadUrlWithStyle(
                context,
                item.profileImg?:"",3,findViewById(ViewIds.Id.imgProfileImg))
            val contentTv: AutoLinkTextView = findViewById(ViewIds.Id.tvComment)
            // Modes and colours are set on every bind, ahead of setAutoLinkText, which receives
            // the text they apply to.
            contentTv.addAutoLinkMode(AutoLinkMode.MODE_HASHTAG,AutoLinkMode.MODE_URL)
            contentTv.setSelectedStateColor(ContextCompat.getColor(context,
                R.color.colorButtonBlue
            ))
            contentTv.setHashtagModeColor(ContextCompat.getColor(context,
                R.color.colorButtonBlue
            ))
            contentTv.setUrlModeColor(ContextCompat.getColor(context,
                R.color.colorButtonBlue
            ))
            contentTv.enableUnderLine()
            contentTv.setAutoLinkText(item.text)
            contentTv.setAutoLinkOnClickListener(object : AutoLinkOnClickListener {
                override fun onAutoLinkTextClicked(autoLinkMode: AutoLinkMode, matchedText: String) {
                    if (autoLinkMode == AutoLinkMode.MODE_URL) {
                        // Line breaks inside the match are removed, so a match abc\ndef reaches
                        // the listener as abcdef.
                        val url = matchedText.replace("\n", "")
                        textClickListener?.invoke(url)
                    }
                }
            })
            // Unlike the image and video rows, the time label's visibility is not changed here.
            findViewById<TextView>(ViewIds.Id.tvTime).text = item.time
        }
    }
}
