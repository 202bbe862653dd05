/*
 * A chat bubble for a sent text message; it inflates its layout when constructed and is filled in
 * by bind. bind ignores items that are not ChatMessage, sizes the root view, and sets up the
 * comment view to highlight hashtags and URLs in one blue. It then shows the time and the resend
 * icon from the message's fields. Taps go through two small listener classes to nullable callbacks
 * supplied by the caller: URL taps pass the link with line breaks removed, and resend taps pass
 * the message together with the position given to bind.
 */
package com.elrevio.gmm25.ui.message.image2

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.ViewIds
import com.elrevio.gmm25.itemtype.ItemTypeParcel
import com.elrevio.gmm25.message.item.ChatMessage
import com.elrevio.gmm25.util.ScreenUtil
import com.luseen.autolinklibrary.AutoLinkMode
import com.luseen.autolinklibrary.AutoLinkOnClickListener
import com.luseen.autolinklibrary.AutoLinkTextView

class SendTextViewGroup(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_message_send_text, this, true)
    }

    fun bind(
        item: ItemTypeParcel,
        position: Int,
        recyclePool: RecyclerView.RecycledViewPool,
        onUrlClick: ((String) -> Unit)?,
        onResendClick: ((ChatMessage, Int) -> Unit)?
    ) {
        // A non-ChatMessage item returns early, leaving whatever an earlier bind put into the
        // views.
        if (item !is ChatMessage) {
            return
        }
        ScreenUtil.setViewWidth(context, 1.3f, findViewById<LinearLayout>(ViewIds.relRootView))

        // Only hashtag and URL matches are detected and styled; the selected, hashtag and URL
        // colors set below all use colorButtonBlue.
        findViewById<AutoLinkTextView>(ViewIds.tvComment).addAutoLinkMode(
            AutoLinkMode.MODE_HASHTAG, AutoLinkMode.MODE_URL
        )
        findViewById<AutoLinkTextView>(ViewIds.tvComment)
            .setSelectedStateColor(ContextCompat.getColor(context, R.color.colorButtonBlue))
        findViewById<AutoLinkTextView>(ViewIds.tvComment)
            .setHashtagModeColor(ContextCompat.getColor(context, R.color.colorButtonBlue))
        findViewById<AutoLinkTextView>(ViewIds.tvComment)
            .setUrlModeColor(ContextCompat.getColor(context, R.color.colorButtonBlue))
        findViewById<AutoLinkTextView>(ViewIds.tvComment).enableUnderLine()
        // The text is set after the modes and colors are configured, so it is displayed with those
        // settings.
        findViewById<AutoLinkTextView>(ViewIds.tvComment).setAutoLinkText(item.text)
        findViewById<AutoLinkTextView>(ViewIds.tvComment).setAutoLinkOnClickListener(UrlClickListener(onUrlClick))

        findViewById<TextView>(ViewIds.tvTime).text = item.time
        // INVISIBLE rather than GONE keeps the time's space, so the bubble layout does not change
        // when the time is missing.
        findViewById<TextView>(ViewIds.tvTime).visibility = if (item.time.isNullOrEmpty()) INVISIBLE else VISIBLE

        // resend is nullable; null and false both hide the icon, and an invisible view does not
        // receive the click set below.
        findViewById<ImageView>(ViewIds.imgResent).visibility = if (item.resend == true) VISIBLE else INVISIBLE
        // A fresh listener is created on each bind, so a reused view reports the message and
        // position from its most recent bind.
        findViewById<ImageView>(ViewIds.imgResent).setOnClickListener(
            ResendClickListener(onResendClick, item, position)
        )
    }

    private class UrlClickListener(val onUrlClick: ((String) -> Unit)?) : AutoLinkOnClickListener {
        override fun onAutoLinkTextClicked(weblink: AutoLinkMode?, matchedText: String?) {
            // Only URL taps are forwarded; hashtag taps are ignored.
            if (weblink == AutoLinkMode.MODE_URL) {
                // Line breaks inside a wrapped match are removed, so a match read as ab, newline,
                // cd is passed as abcd; a null match would throw here.
                val url = matchedText!!.replace("\n", "")
                onUrlClick?.invoke(url)
            }
        }
    }

    private class ResendClickListener(
        val onResendClick: ((ChatMessage, Int) -> Unit)?,
        private val item: ChatMessage,
        private val position: Int
    ) :
        View.OnClickListener {

        override fun onClick(view: View) {
            // Does nothing when no resend callback was supplied.
            onResendClick?.invoke(item, position)
        }

    }
}
