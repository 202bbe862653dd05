/*
 * Converts between dp and px and sizes views as fractions of the screen width, read from the
 * default display. Most setters divide the screen width by a ratio x, floor the result and
 * subtract twice a margin dimension. They then write into the view's existing layout params and
 * reassign them so the view lays out again. calcViewWidth does the same arithmetic but returns the
 * value; ImageLoader uses it for Glide override sizes.
 */
package com.elrevio.gmm25.util

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.elrevio.gmm25.R

object ScreenUtil {
    /**
     * Truncates toward zero: 10dp at density 2.625 is 26.25 and returns 26.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density).toInt()
    }

    fun pxToDp(context: Context, px: Float): Int {
        val density = context.resources.displayMetrics.density
        return (px / density).toInt()
    }

    /**
     * Returns [width, height] of the default display in pixels.
     */
    fun getScreenSize(context: Context): IntArray {

        val result = IntArray(2)

        val displaymetrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(displaymetrics)
        val mScreenWidth = displaymetrics.widthPixels
        val mScreenHeight = displaymetrics.heightPixels

        result[0] = mScreenWidth
        result[1] = mScreenHeight

        return result
    }

    /**
     * The height is also based on screen width, not screen height. For example, 1080px with x 2, y
     * 3 and a 16px margin gives a width of 540 - 32 = 508 and a height of 360 - 32 = 328.
     */
    fun setViewSize(context: Context, x: Float, y: Float, view: View) {
        val screenWidth = getScreenSize(context)[0]
        val padding = context.resources.getDimensionPixelOffset(R.dimen.default_margin_padding_normal) * 2
        val width = Math.floor((screenWidth / x).toDouble()).toInt() - padding
        val height = Math.floor((screenWidth / y).toDouble()).toInt() - padding


        // The view must already have layout params; reassigning them triggers a new layout.
        view.layoutParams.let {
            it.width = width
            it.height = height
            view.layoutParams = it
        }
    }


    /**
     * Here the height is derived from the computed width, with no margin subtracted. For example,
     * 1080px with x 1, a 20px dimen and y 2 gives a width of 1040 and a height of 520.
     */
    fun setViewSizeFromResource(context: Context, x: Float, y: Float, resource: Int, view: View) {

        val screenWidth = getScreenSize(context)[0]
        val padding = context.resources.getDimensionPixelOffset(resource) * 2
        val width = Math.floor((screenWidth / x).toDouble()).toInt() - padding
        val height = Math.floor((width / y).toDouble()).toInt()

        view.layoutParams.let {
            it.width = width
            it.height = height
            view.layoutParams = it
        }
    }

    fun setViewWidth(context: Context, x: Float, view: View) {
        val screenWidth = getScreenSize(context)[0]
        val width =
            Math.floor((screenWidth / x).toDouble()).toInt() - (context.resources.getDimensionPixelOffset(R.dimen.default_margin_padding_normal) * 2)
        view.layoutParams.let {
            it.width = width
            view.layoutParams = it
        }
    }

    fun setViewWidthFixedHeight(context: Context, x: Float, view: View) {
        val screenWidth = getScreenSize(context)[0]
        val width =
            Math.floor((screenWidth / x).toDouble()).toInt() - (context.resources.getDimensionPixelOffset(R.dimen.default_margin_padding_normal) * 2)

        view.layoutParams.let {
            it.width = width
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            view.layoutParams = it
        }
    }


    /**
     * padding is a dimension resource id, and 0 means no margin is subtracted.
     */
    fun setViewHeightWithPadding(context: Context, x: Float, view: View, padding: Int) {
        val screenWidth = getScreenSize(context)[0]
        val dif: Int = if (padding != 0) {
            context.resources.getDimensionPixelOffset(padding) * 2
        } else {
            0
        }

        val h = Math.floor((screenWidth / x).toDouble()).toInt() - dif

        view.layoutParams.let {
            it.height = h
            view.layoutParams = it
        }

    }

    /**
     * dif is applied only when density is above 2; otherwise the full computed width is returned.
     */
    fun calcViewWidth(context: Context, x: Float, dif: Float): Int {
        val screenWidth = getScreenSize(context)[0]
        val width =
            Math.floor((screenWidth / x).toDouble()).toInt() - (context.resources.getDimensionPixelOffset(R.dimen.default_margin_padding_normal) * 2)

        return if (context.resources.displayMetrics.density > 2) {
            (width / dif).toInt()
        } else {
            width
        }
    }

    /**
     * A null context makes this a no-op, as it does in setViewHeightWrap and setVideoViewSize.
     */
    fun setViewHeight(context: Context?, x: Float, view: View) {
        context?.let {
            val screenWidth = getScreenSize(it)[0]
            val h =
                Math.floor((screenWidth / x).toDouble()).toInt() - (it.resources?.getDimensionPixelOffset(R.dimen.default_margin_padding_normal)!! * 2)

            view.layoutParams.let {
                it.height = h
                view.layoutParams = it
            }
        }
    }

    fun setViewHeightWrap(context: Context?, x: Float, view: View) {
        context?.let {
            val screenWidth = getScreenSize(it)[0]
            val h =
                Math.floor((screenWidth / x).toDouble()).toInt() - (it.resources?.getDimensionPixelOffset(R.dimen.default_margin_padding_normal)!! * 2)

            view.layoutParams.let {
                it.height = h
                it.width = ViewGroup.LayoutParams.WRAP_CONTENT
                view.layoutParams = it
            }
        }
    }


    /**
     * The width is the screen width minus twice the padding resource, and the height divides that
     * by 1.78. For example, 1080 - 32 = 1048 wide and 588 high.
     */
    fun setVideoViewSize(context: Context?, padding: Int, view: View) {
        context?.let {
            val r = it.resources
            val lp = view.layoutParams

            val vidWidth = r.getDimensionPixelOffset(padding) * 2
            lp.width = getScreenSize(it)[0] - vidWidth
            lp.height = ((getScreenSize(it)[0] - vidWidth) / 1.78).toInt()
            view.layoutParams = lp
        }
    }

    /**
     * The answer comes from the isTablet boolean resource, so it follows whichever resource
     * qualifier matches the device.
     */
    fun isTablet(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.isTablet)
    }

}
