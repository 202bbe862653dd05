/*
 * Wraps a whole string in one styling span and concatenates such pieces. The span can be colour,
 * relative or absolute size, typeface style, or size plus style. Every helper creates a new
 * SpannableString with its span from 0 to text.length, so all characters are covered. concat
 * appends the pieces in argument order into a SpannableStringBuilder, which keeps each piece's
 * spans at their shifted offsets.
 */
package com.elrevio.gmm25.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes

object SpanUtils {
    /**
     * Returns the object itself.
     */
    val instance get() = this
    fun colorSpan(text: String, @ColorInt color: Int): Spannable {
        val content: Spannable = SpannableString(text)
        content.setSpan(ForegroundColorSpan(color), 0, text.length, 0)
        return content
    }

    fun relativeSizeSpan(text: String, size: Float): Spannable {
        val content: Spannable = SpannableString(text)
        // A size of 1.5f draws the text at 1.5 times the surrounding text size.
        content.setSpan(RelativeSizeSpan(size), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return content
    }

    fun absoluteSizeSpan(context: Context, text: String, @DimenRes size: Int): Spannable {
        // The resource is converted to whole pixels, so 16dp at density 2.0 becomes 32 px, which
        // AbsoluteSizeSpan treats as pixels.
        val px: Int = context.resources.getDimensionPixelSize(size)
        val content: Spannable = SpannableString(text)
        content.setSpan(AbsoluteSizeSpan(px), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return content
    }

    /**
     * style takes a Typeface style constant such as Typeface.BOLD. Both spans cover the same full
     * range.
     */
    fun sizeAndStyleSpan(text: String, size: Float, style: Int): Spannable {
        val content: Spannable = SpannableString(text)
        content.setSpan(RelativeSizeSpan(size), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        content.setSpan(StyleSpan(style), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return content
    }

    fun styleSpan(text: String, style: Int): Spannable {
        val content: Spannable = SpannableString(text)
        content.setSpan(StyleSpan(style), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return content
    }

    /**
     * With no arguments the result is an empty builder.
     */
    fun concat(vararg span: Spannable): SpannableStringBuilder {
        val content: SpannableStringBuilder = SpannableStringBuilder()
        for (item in span) {
            content.append(item)
        }
        return content
    }
}
