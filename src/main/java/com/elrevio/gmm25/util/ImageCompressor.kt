/*
 * Prepares a picked image for upload. It decodes the file, rotates it upright from its EXIF
 * orientation, shrinks its longer side to at most 800 pixels and writes it as a JPEG into a new
 * temp file. compressToTempFile drives the flow, and the two private helpers hand the bitmap along
 * in turn.
 */
package com.elrevio.gmm25.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.os.Environment
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageCompressor {
    fun compressToTempFile(context: Context?, imagePath: String): File {
        // With a null context the directory is null, so createTempFile falls back to the default
        // temp directory.
        val outputFile = File.createTempFile(
            "temp",
            ".jpg",
            context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        )

        val bos = BufferedOutputStream(FileOutputStream(outputFile))
        val bitmap = decodeScaledBitmap(imagePath, 800, 800)

        // Quality 100 keeps full JPEG quality, so size is reduced only by the scaling. A null
        // bitmap leaves the file empty.
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        bos.close()

        return outputFile
    }

    private fun decodeScaledBitmap(
        imagePath: String, deviceWidth: Int, deviceHeight: Int
    ): Bitmap? {
        val imageFile = File(imagePath)
        var bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
        bitmap = applyExifRotation(bitmap, imagePath)

        var scaledBitmap: Bitmap? = null
        try {
            // Scale image
            if (bitmap.width >= bitmap.height) {
                // Landscape image
                if (bitmap.width > deviceWidth) {
                    val scaledHeight = bitmap.height * deviceWidth / bitmap.width
                    bitmap = Bitmap.createScaledBitmap(bitmap, deviceWidth, scaledHeight, false)
                }
            } else if (bitmap.height > deviceHeight) {
                // Portrait image
                val scaledWidth = bitmap.width * deviceHeight / bitmap.height
                bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, deviceHeight, false)
            }
            scaledBitmap = bitmap
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return scaledBitmap
    }

    private fun applyExifRotation(
        bitmap: Bitmap,
        imagePath: String
    ): Bitmap {
        val exif = ExifInterface(imagePath)
        val orientation = exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )

        // The orientation defaults to normal when the tag is absent.
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                TransformationUtils.rotateImage(bitmap, 90)
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                TransformationUtils.rotateImage(bitmap, 180)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                TransformationUtils.rotateImage(bitmap, 270)
            }
            else -> bitmap
            // Other orientations keep the original bitmap
        }
    }
}
