// Stand-in for SimpleCropView (com.isseiaoki.simplecropview), not the library itself.
package com.isseiaoki.simplecropview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.isseiaoki.simplecropview.callback.LoadCallback
import io.reactivex.Single
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Shows an image with a square crop frame (the largest centred square), crops that square and
 * saves the result as JPEG: load(uri).useThumbnail(b).execute(callback) loads,
 * crop(uri).executeAsSingle() crops, save(bitmap).executeAsSingle(outUri) saves.
 */
class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    /** Width of the cropped image in px (0: the frame's own size); the height keeps the square. */
    var outputWidth = 0

    /** Starts loading the image at [uri]. */
    fun load(uri: Uri?) = LoadRequest(uri)

    /** Starts cropping the image at [uri]. */
    fun crop(uri: Uri?) = CropRequest(uri)

    /** Starts saving a cropped [bitmap]. */
    fun save(bitmap: Bitmap) = SaveRequest(bitmap)

    inner class LoadRequest(private val uri: Uri?) {
        private var thumbnail = false

        /** Load a reduced copy (at most 1024 px a side) for showing. */
        fun useThumbnail(useThumbnail: Boolean): LoadRequest {
            thumbnail = useThumbnail
            return this
        }

        /** Loads now and reports to [callback]. */
        fun execute(callback: LoadCallback) {
            try {
                setImageBitmap(decode(uri, if (thumbnail) 1024 else 0))
                callback.onSuccess()
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    inner class CropRequest(private val uri: Uri?) {
        /** The cropped square, when subscribed. */
        fun executeAsSingle(): Single<Bitmap> = Single.fromCallable {
            val source = decode(uri, 0)
            val side = minOf(source.width, source.height)
            val square = Bitmap.createBitmap(source, (source.width - side) / 2, (source.height - side) / 2, side, side)
            if (outputWidth > 0 && outputWidth != side) Bitmap.createScaledBitmap(square, outputWidth, outputWidth, true) else square
        }
    }

    inner class SaveRequest(private val bitmap: Bitmap) {
        /** Writes the bitmap as JPEG to [output]; gives [output] back. */
        fun executeAsSingle(output: Uri): Single<Uri> = Single.fromCallable {
            val stream = if (output.scheme == "file") FileOutputStream(File(output.path!!))
            else context.contentResolver.openOutputStream(output) ?: throw IOException("cannot write $output")
            stream.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            output
        }
    }

    private fun decode(uri: Uri?, maxSide: Int): Bitmap {
        if (uri == null) throw IOException("no image")
        var sample = 1
        if (maxSide > 0) {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        return context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IOException("cannot read $uri")
    }
}
