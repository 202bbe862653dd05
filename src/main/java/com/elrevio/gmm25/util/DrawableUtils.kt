/*
 * Loads drawables through VectorDrawableCompat below API 21 and through the themed
 * Resources.getDrawable from 21 on. On top of that it rasterises a drawable to a bitmap and
 * attaches two-state StateListDrawables to buttons, images and radio buttons. toBitmap repeats the
 * version branch inline instead of calling getDrawable. Each selector helper builds a fresh
 * StateListDrawable: the selected or checked image comes first, the negated state second.
 */
package com.elrevio.gmm25.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.widget.ImageView
import android.widget.RadioButton
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatButton
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

object DrawableUtils {

    /**
     * The result is nullable because VectorDrawableCompat.create can return null.
     */
    fun getDrawable(@DrawableRes id: Int, context: Context): Drawable? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return VectorDrawableCompat.create(context.resources, id, context.theme)
        }
        return context.resources.getDrawable(id, context.theme)
    }

    fun toBitmap(context: Context, id: Int): Bitmap {
        val drawable = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            VectorDrawableCompat.create(context.resources, id, context.theme)
        } else {
            context.resources.getDrawable(id, context.theme)
        }
        // A 24×24 drawable gives a 24×24 ARGB_8888 bitmap of 2304 bytes. A null drawable, or one
        // without an intrinsic size (-1), yields a dimension of 0 or less, which createBitmap
        // rejects with an IllegalArgumentException.
        val bitmap = Bitmap.createBitmap(drawable?.intrinsicWidth ?: 0, drawable?.intrinsicHeight ?: 0, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Setting the bounds to the full canvas makes draw fill the bitmap. Unset bounds are an
        // empty rect, which draws nothing.
        drawable?.setBounds(0, 0, canvas.width, canvas.height)
        drawable?.draw(canvas)
        return bitmap
    }

    fun setSelectorButton(context: Context, button: AppCompatButton, @DrawableRes resSelected: Int, @DrawableRes res: Int) {
        val drawable = StateListDrawable()
        // StateListDrawable uses the first matching entry, so a selected view shows resSelected.
        // The negated state matches whenever selected is absent, so any other view shows res.
        drawable.addState(intArrayOf(android.R.attr.state_selected), getDrawable(resSelected, context))
        drawable.addState(intArrayOf(-android.R.attr.state_selected), getDrawable(res, context))
        // Places the selector at the start side, sized to its intrinsic bounds.
        button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    fun setSelectorImage(context: Context, image: ImageView, @DrawableRes resSelected: Int, @DrawableRes res: Int) {
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(android.R.attr.state_selected), getDrawable(resSelected, context))
        drawable.addState(intArrayOf(-android.R.attr.state_selected), getDrawable(res, context))
        image.setImageDrawable(drawable)
    }

    fun setSelectorRadio(context: Context, radio: RadioButton, @DrawableRes resSelected: Int, @DrawableRes res: Int) {
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(android.R.attr.state_checked), getDrawable(resSelected, context))
        drawable.addState(intArrayOf(-android.R.attr.state_checked), getDrawable(res, context))
        // Replaces the radio's check mark, keyed on checked rather than selected.
        radio.buttonDrawable = drawable
    }
}
