/*
 * Loads images with Glide from a URL or URI into an ImageView, with an error drawable and usually
 * a placeholder chosen by an integer style. Drawable requests cross-fade in. buildStyleOptions
 * gives rounded corners for style 1 and a circle otherwise. buildResizeOptions gives a circle for
 * style 3 and otherwise rounded corners scaled by resizeScale, and it also fixes the decode size
 * through ScreenUtil.calcViewWidth. loadUrlIntoTarget decodes a Bitmap instead and hands it to
 * RoundedBitmapTarget, which sets it and then replaces it with a shrunk, rounded copy from
 * applyRoundedBitmap. Every public method does nothing when the context is null.
 */
package com.elrevio.gmm25.util

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.elrevio.gmm25.R
import java.io.IOException

object ImageLoader {

    /**
     * Sets only an error drawable, with no placeholder and no transform.
     */
    fun loadUrl(context: Context?, url: String, imageView: ImageView) {
        context?.let { ctx ->
            Glide.with(ctx)
                .load(url)
                .apply(RequestOptions().error(R.drawable.img_all_error_image))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)
        }

    }

    fun loadUrlWithOptions(context: Context?, url: String, requestOptions: RequestOptions, imageView: ImageView) {
        context?.let { ctx ->
            Glide.with(ctx)
                .load(url)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)
        }
    }

    fun loadUriWithOptions(context: Context?, uri: Uri, requestOptions: RequestOptions, imageView: ImageView) {
        context?.let { ctx ->
            Glide.with(ctx)
                .load(uri)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)
        }
    }


    fun loadUrlWithStyle(context: Context?, url: String, style: Int, imageView: ImageView) {
        context?.let { ctx ->
            Glide.with(ctx)
                .load(url)
                .apply(buildStyleOptions(ctx, style))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)
        }
    }

    /**
     * FIT_XY is set before the request, so the view stretches the override-sized, transformed
     * image to fill its bounds.
     */
    fun loadRoundedUrl(
        context: Context?,
        url: String,
        style: Int,
        imageView: ImageView,
        widthRatio: Float,
        heightRatio: Float,
        resizeScale: Float = 1.5f
    ) {
        context?.let { ctx ->
            imageView.scaleType = ImageView.ScaleType.FIT_XY

            Glide.with(ctx)
                .load(url)
                .apply(buildResizeOptions(ctx, style, widthRatio, heightRatio, resizeScale))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)
        }
    }


    /**
     * Only style 2 starts a request, and any other style leaves the view untouched. cornerFactor
     * and scaleFactor are passed through to applyRoundedBitmap.
     */
    fun loadUrlIntoTarget(
        context: Context?,
        url: String,
        style: Int,
        cornerFactor: Float,
        imageView: ImageView,
        scaleFactor: Float = 1.5f
    ) {
        context?.let { ctx ->
            when (style) {
                2 -> {
                    Glide.with(ctx)
                        .asBitmap()
                        .load(url)
                        .apply(
                            RequestOptions()
                                .placeholder(R.drawable.shape_placeholder_image)
                                .error(R.drawable.img_all_error_image)
                        )
                        .into(RoundedBitmapTarget(ctx, imageView, cornerFactor, scaleFactor, imageView))
                }
            }
        }
    }

    private fun buildStyleOptions(context: Context?, style: Int): RequestOptions {
        val options = RequestOptions()

        when (style) {
            1 -> {
                options.placeholder(R.drawable.shape_placeholder_image)
                options.error(R.drawable.img_all_error_image)
                // context!! throws on null; the public callers only reach this with a non-null
                // ctx.
                options.transforms(CenterCrop(), RoundedCorners(context!!.resources.getDimensionPixelOffset(R.dimen.image_round_corner)))
            }

            else -> {
                options.placeholder(R.drawable.shape_placeholder_circle)
                options.error(R.drawable.img_all_error_image_circle)
                options.transforms(CenterCrop(), CircleCrop())
            }
        }

        return options
    }

    private fun buildResizeOptions(
        context: Context?,
        style: Int,
        widthRatio: Float,
        heightRatio: Float,
        resizeScale: Float
    ): RequestOptions {
        // Both override sizes are measured against screen width. With a 1080px screen, widthRatio
        // 2, a 16px margin dimen, density above 2 and resizeScale 1.5, the width is (540 - 32) /
        // 1.5 = 338. With heightRatio 3 the height is (360 - 32) / 1.5 = 218.
        val options = RequestOptions()
            .override(
                ScreenUtil.calcViewWidth(context!!, widthRatio, resizeScale),
                ScreenUtil.calcViewWidth(context, heightRatio, resizeScale)
            )

        when (style) {
            3 -> {
                options.placeholder(R.drawable.shape_placeholder_circle)
                options.error(R.drawable.img_all_error_image_circle)
                options.transforms(CenterCrop(), CircleCrop())
            }

            else -> {
                options.placeholder(R.drawable.shape_placeholder_image)
                options.error(R.drawable.img_all_error_image)
                // The corner radius is divided by resizeScale, matching the division calcViewWidth
                // applies on screens denser than 2.
                options.transforms(
                    CenterCrop(),
                    RoundedCorners((context.resources.getDimensionPixelOffset(R.dimen.image_round_corner) / resizeScale).toInt())
                )
            }
        }

        return options
    }

    /**
     * Scales the bitmap down by scaleFactor and sets a RoundedBitmapDrawable whose radius is width
     * / (40 / cornerFactor). For example, a 600px bitmap with scaleFactor 1.5 becomes 400px, and
     * cornerFactor 2 gives a radius of 400 / 20 = 20px.
     */
    private fun applyRoundedBitmap(
        context: Context,
        bitmap: Bitmap,
        view: ImageView,
        cornerFactor: Float,
        scaleFactor: Float
    ) {
        try {
            val resizedBitmap = Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width / scaleFactor).toInt(),
                (bitmap.height / scaleFactor).toInt(),
                false
            )

            val contentDrawable = RoundedBitmapDrawableFactory.create(context.resources, resizedBitmap)
            contentDrawable.cornerRadius = (resizedBitmap.width / (40 / cornerFactor))
            view.setImageDrawable(contentDrawable)

        } catch (e: IOException) {
            e.printStackTrace()
            // In this branch the original, unscaled bitmap is rounded using the same radius
            // formula.
            val contentDrawable = RoundedBitmapDrawableFactory.create(context.resources, bitmap)
            contentDrawable.cornerRadius = (bitmap.width / (40 / cornerFactor))
            view.setImageDrawable(contentDrawable)
        }
    }

    /**
     * The only caller passes the same view for both imageView and view, so the rounded drawable
     * replaces what the base target just set.
     */
    class RoundedBitmapTarget(
        private val context: Context,
        private val imageView: ImageView,
        private val cornerFactor: Float,
        private val scaleFactor: Float,
        view: ImageView
    ) : BitmapImageViewTarget(view) {
        /**
         * super runs first and puts the plain bitmap into the view, and applyRoundedBitmap then
         * overwrites it.
         */
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            super.onResourceReady(resource, transition)
            applyRoundedBitmap(context, resource, imageView, cornerFactor, scaleFactor)
        }
    }
}
