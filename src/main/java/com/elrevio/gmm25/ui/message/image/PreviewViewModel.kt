/*
 * Holds the state of the image preview screen and saves the loaded bitmap as a JPEG.
 * readUrlFromIntent posts either an error message or the URL for the activity to load, and
 * setBitmap keeps whatever bitmap the loader hands back. saveImage writes that bitmap on an IO
 * thread, copies it into the media store, and reports the outcome on the main thread. The save
 * subscriptions live in disposables, which are cleared when the view model is cleared, so a
 * pending save is dropped when the screen goes away.
 */
package com.elrevio.gmm25.ui.message.image

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.util.Log
import io.reactivex.functions.Consumer
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import com.elrevio.gmm25.R
import com.elrevio.gmm25.base.BaseViewModel
import com.elrevio.gmm25.optional.OptionalModel
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.SingleLiveEvent
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Callable

class PreviewViewModel : BaseViewModel() {

    private val tag = "PreviewModel"
    private var imageUrl: String? = null
    private var previewBitmap: Bitmap? = null
    val imagePathEvent = SingleLiveEvent<String>()
    val savedEvent = SingleLiveEvent<Unit>()

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }


    fun readUrlFromIntent(intent: Intent?) {
        // A null intent or a missing url extra gives null, and an explicit empty value gives an
        // empty string; both take the error branch below.
        val url = intent?.extras?.getString("url", "")
        imageUrl = url
        if (url.isNullOrEmpty()) {
            messageLiveData.value = ErrorMessages.getResourceString(R.string.all_error_empty)
        } else {
            imagePathEvent.value = url
        }
    }

    fun saveImage(context: Context) {
        // With no bitmap yet, a save request is silently ignored: no progress, no message.
        if (previewBitmap != null) {
            // Completable.fromCallable discards the callable's result, so the saved path is never
            // reported; only completion or an error reaches the subscriber.
            disposables.add(
                Completable.fromCallable(Callable { OptionalModel(saveToFile(context, previewBitmap)) })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(Consumer<Disposable> { showProgress() })
                    .subscribe(Action {
                        // Runs on the main thread after both the file write and the gallery copy
                        // finish without throwing.
                        savedEvent.clear()
                    }, Consumer<Throwable> {
                        // Any exception from saveToFile or insertIntoGallery ends up here and is
                        // shown to the user as a generic process-failed message.
                        Log.e(tag, it.message, it)
                        messageLiveData.value =
                            ErrorMessages.getResourceString(R.string.all_error_process_failed)
                    })
            )
        }
    }

    private fun showProgress() {
        loadingLiveData.clear()
    }

    fun setBitmap(bitmap: Bitmap?) {
        previewBitmap = bitmap
    }

    // Writes the bitmap as a JPEG into the app's external files directory and returns its path
    @SuppressLint("SimpleDateFormat")
    private fun saveToFile(context: Context, bitmap: Bitmap?): String? {
        var path: String? = null
        // Names follow year, month, day, underscore, then hour, minute and second, so two saves
        // within the same second get the same name and FileOutputStream replaces the earlier file.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_$timeStamp.jpg"
        // getExternalFilesDir can return null when external storage is unavailable; the resulting
        // exception becomes the error path of saveImage.
        val mediaDir = context.getExternalFilesDir("gmm25")!!

        // If the directory neither exists nor can be created, null is returned and nothing goes to
        // the gallery.
        if (mediaDir.exists() || mediaDir.mkdirs()) {
            val imageFile = File(mediaDir, imageFileName)
            path = imageFile.absolutePath

            try {
                val fileOutputStream = FileOutputStream(imageFile)
                // JPEG at quality 100; a null bitmap writes nothing and leaves an empty file.
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                fileOutputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
                // Rethrowing lets the Completable fail, so the subscriber's error handler shows
                // the failure message.
                throw e
            }

            // Called only after the stream is closed, so the gallery copy reads the finished file.
            insertIntoGallery(context, path)
        }
        return path
    }

    // Registers the saved file with the media store so it shows up in the gallery
    private fun insertIntoGallery(context: Context, path: String?) {
        val values = ContentValues()

        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // path is always non-null here, because saveToFile sets it before making this call.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, File(path!!).name)
        // the media store takes no file path from apps (API 29 on): the image is written through its uri
        context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)?.let { uri ->
            context.contentResolver.openOutputStream(uri)?.use { out -> File(path).inputStream().use { it.copyTo(out) } }
        }
    }
}
