// Stand-in for AutoLinkTextView (com.luseen.autolinklibrary), not the library itself.
package com.luseen.autolinklibrary

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.util.Patterns
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import java.util.regex.Pattern

/**
 * A TextView that finds hashtags and URLs in its text (for the modes added), colours them and
 * reports a tap on one with its mode and text.
 */
class AutoLinkTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    private val modes = LinkedHashSet<AutoLinkMode>()
    private var hashtagColor = Color.BLUE
    private var urlColor = Color.BLUE
    private var selectedColor = Color.LTGRAY
    private var underline = false
    private var listener: AutoLinkOnClickListener? = null

    fun addAutoLinkMode(vararg modes: AutoLinkMode) {
        this.modes.addAll(modes)
    }

    fun setHashtagModeColor(color: Int) {
        hashtagColor = color
    }

    fun setUrlModeColor(color: Int) {
        urlColor = color
    }

    /** The highlight behind a link while it is pressed. */
    fun setSelectedStateColor(color: Int) {
        selectedColor = color
    }

    fun enableUnderLine() {
        underline = true
    }

    fun setAutoLinkOnClickListener(listener: AutoLinkOnClickListener) {
        this.listener = listener
    }

    fun setAutoLinkText(text: String?) {
        val spannable = SpannableString(text ?: "")
        for (mode in modes) {
            val matcher = patternOf(mode).matcher(spannable)
            while (matcher.find()) {
                val matched = matcher.group()
                val color = if (mode == AutoLinkMode.MODE_HASHTAG) hashtagColor else urlColor
                spannable.setSpan(LinkSpan(mode, matched, color), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        highlightColor = selectedColor
        movementMethod = LinkMovementMethod.getInstance()
        setText(spannable)
    }

    private fun patternOf(mode: AutoLinkMode): Pattern = when (mode) {
        AutoLinkMode.MODE_HASHTAG -> HASHTAG
        AutoLinkMode.MODE_URL -> Patterns.WEB_URL
    }

    private inner class LinkSpan(val mode: AutoLinkMode, val matched: String, val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            listener?.onAutoLinkTextClicked(mode, matched)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = underline
        }
    }

    companion object {
        private val HASHTAG = Pattern.compile("#[\\p{L}\\p{M}\\p{N}_]+")
    }
}
