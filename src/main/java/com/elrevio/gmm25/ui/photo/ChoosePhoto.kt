/*
 * Picks or captures a photo, routes it through `CropImageActivity` and hands back the resulting
 * `Uri`. Callers start with `pickImage`/`captureImage` (request 102 or 101). They then forward
 * `onActivityResult` either to `handleActivityResult`, which opens the cropper and reports its
 * result under request 103, or to `handleResult`, which reports the picked or captured `Uri`
 * without cropping. One shared instance keeps `filePath`, which `createImageFile` and each result
 * overwrite. Camera results depend on `createImageFile` always producing the same `take_image.jpg`
 * path, so capture and handling find the same file.
 */
package com.elrevio.gmm25.ui.photo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.elrevio.gmm25.util.AppContext
import java.io.File
import java.io.IOException

class ChoosePhoto {
    /**
     * Holds the camera target's absolute path or the path segment of the last picked or cropped
     * `Uri`. It is empty after `clearFilePath`.
     */
    var filePath: String = ""
        private set

    private val uris = ArrayList<Uri>()

    companion object {
        // Created on first access. `instance` and `instanceLazy` return this same object.
        val instant: ChoosePhoto by lazy { ChoosePhoto() }
        val instance get() = instant
        val instanceLazy get() = instant
    }

    /**
     * Select Single Image
     * */
    fun pickImage(activity: Activity) {

        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_OPEN_DOCUMENT
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // Request code 102 is what both result handlers test to recognise a gallery pick.
        activity.startActivityForResult(
            Intent.createChooser(intent, "Select Picture"),
            102
        )

    }

    /**
     * Select Single Image
     * */
    fun pickImageFromFragment(fragment: Fragment) {

        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_OPEN_DOCUMENT
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // The result arrives in the fragment's `onActivityResult`, not the activity's.
        fragment.startActivityForResult(
            Intent.createChooser(intent, "Select Picture"),
            102
        )

    }


    /**
     * Take a picture
     * */
    fun captureImage(activity: Activity) {

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(activity.packageManager) != null) {
            // Create the File where the photo should go
            val photoFile: File? = try {
                // Besides returning the file, this sets `filePath` to its absolute path.
                createImageFile(activity)
            } catch (ex: IOException) {
                // Error occurred while creating the File
                ex.printStackTrace();
                null
            }
            // Continue only if the File was successfully created
            photoFile?.also {
                // The authority must equal that of a `FileProvider` declared by the app, or
                // `getUriForFile` throws.
                val photoURI: Uri = FileProvider.getUriForFile(
                    activity,
                    "com.elrevio.gmm25.provider",
                    it
                )
                // With `EXTRA_OUTPUT` the camera writes the full image to this `Uri`, so the
                // result intent carries no image data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                activity.startActivityForResult(intent, 101)

                // On KitKat and older the `Uri` permission is granted explicitly to every package
                // that can handle the capture intent.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    val resInfoList =
                        activity.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                    for (resolveInfo in resInfoList) {
                        val packageName = resolveInfo.activityInfo.packageName
                        activity.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                }
            }
        }

    }

    /**
     * Take a picture
     * */
    fun captureImageFromFragment(activity: Activity, fragment: Fragment) {

        // Same as `captureImage`, but the fragment receives the result. The activity still
        // supplies the package manager, storage directory and provider context.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(activity.packageManager) != null) {
            // Create the File where the photo should go
            val photoFile: File? = try {
                createImageFile(activity)
            } catch (ex: IOException) {
                // Error occurred while creating the File
                ex.printStackTrace();
                null
            }
            // Continue only if the File was successfully created
            photoFile?.also {
                val photoURI: Uri = FileProvider.getUriForFile(
                    activity,
                    "com.elrevio.gmm25.provider",
                    it
                )
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                fragment.startActivityForResult(intent, 101)

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    val resInfoList =
                        activity.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                    for (resolveInfo in resInfoList) {
                        val packageName = resolveInfo.activityInfo.packageName
                        activity.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                }
            }
        }

    }

    /**
     * Create image file
     * */
    private fun createImageFile(context: Context): File {
        // `getExternalFilesDir` returns null when shared storage is unavailable. `File` then
        // resolves the name on its own.
        val storageDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        // The fixed name means each capture overwrites the previous one. Result handling rebuilds
        // the same path instead of reading the intent.
        return File(storageDir, "take_image.jpg").apply {
            filePath = absolutePath
        }
    }

    /**
     * Handle Choose image or Take photo
     * */
    fun handleActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        activity: Activity,
        onResult: ((uri: Uri) -> Unit)? = null
    ) {
        // A picked image (102) is not returned directly but sent to the cropper. Cancellation or
        // missing data does nothing.
        if (requestCode == 102) {

            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    val uri = intent.data
                    if (uri != null) {
                        filePath = uri.path.orEmpty()
                        startCrop(activity, uri)
                    }
                }
            }

        } else if (requestCode == 101) {

            if (resultCode == Activity.RESULT_OK) {
                // Recreates the `take_image.jpg` path that the camera was told to write to and
                // crops that file.
                val uri = Uri.fromFile(createImageFile(activity))
                startCrop(activity, uri)
            }

        } else if (requestCode == 103) {

            // `CropImageActivity` answers `RESULT_OK` even when cropping fails, but with null
            // data. This check then skips `onResult`.
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    val uri = intent.data
                    if (uri != null) {
                        filePath = uri.path.orEmpty()
                        onResult?.invoke(uri)
                    }
                }
            }
        }

    }

    /**
     * Handle Choose image or Take photo
     * */
    fun handleResult(
            requestCode: Int,
            resultCode: Int,
            intent: Intent?,
            onResult: ((uri: Uri?) -> Unit)? = null
    ) {
        // No crop here. Unlike `handleActivityResult`, a non-OK result calls `onResult(null)`,
        // while OK with no data calls nothing. Request 103 is ignored.
        if (requestCode == 102) {

            if (resultCode == Activity.RESULT_OK) {
                val uri = intent?.data
                if (uri != null){
                    onResult?.invoke(uri)
                }
            } else {
                onResult?.invoke(null)
            }

        } else if (requestCode == 101) {

            if (resultCode == Activity.RESULT_OK) {
                // Uses the application context. `getExternalFilesDir` resolves to the same app
                // directory, so this points at the file the camera wrote. It also resets
                // `filePath`.
                val fileAvatar = createImageFile(AppContext.context)
                onResult?.invoke(Uri.fromFile(fileAvatar))
            }else{
                onResult?.invoke(null)
            }
        }

    }

    /**
     * Crop image from this Uri
     * */
    private fun startCrop(activity: Activity, uri: Uri) {
        val intent = Intent(activity, CropImageActivity::class.java)
        // The "uri" key is what `CropViewModel.setUriFromIntent` reads.
        intent.putExtra("uri", uri)
        // The crop result always goes to the activity, even when the pick or capture was started
        // from a fragment.
        activity.startActivityForResult(intent, 103)


    }

    fun clearFilePath() {
        filePath = ""
    }
}
