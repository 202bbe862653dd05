/*
 * Checks and requests runtime permissions, using the fixed request code 101 for requests from both
 * activities and fragments. checkPermissionResult is meant for the permission-result callback: it
 * re-checks the grants only when the code is 101 and returns false for any other code.
 */
package com.elrevio.gmm25.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat

object PermissionUtil {

    /**
     * This array is a single shared instance, and getStoragePermissions returns the same one, so
     * callers must not change its entries.
     */
    val storagePermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    @JvmName("storagePermissionsOf")
    fun getStoragePermissions() = storagePermissions

    private val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA
    )

    /**
     * Returns true only if every permission is granted, so an empty array returns true.
     */
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean {
        return permissions.all { permission ->
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun checkPermissionResult(context: Context, requestCode: Int, permissions: Array<String>): Boolean {
        return when (requestCode) {
            101 -> permissions.all { permission ->
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            }
            else -> false
        }
    }

    fun requestPermissions(activity: Activity, permissions: Array<String>) {
        ActivityCompat.requestPermissions(
            activity,
            permissions,
            101
        )
    }

    /**
     * Fragment.requestPermissions routes the result to the fragment's own callback instead of the
     * activity's.
     */
    fun requestPermissions(fragment: Fragment, permissions: Array<String>) {
        fragment.requestPermissions(permissions, 101)
    }

}
