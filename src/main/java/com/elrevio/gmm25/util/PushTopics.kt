/*
 * Subscribes the device to push topics, and unsubscribes it, through whichever messaging service
 * is present. For each non-empty topic it prefers Firebase Messaging when Google Play services
 * report SUCCESS. It falls back to Huawei Push only when HMS is available and the device reports
 * an EMUI API level above zero; otherwise the topic is skipped. One shared instance is created
 * lazily, and all companion accessors return it.
 */
package com.elrevio.gmm25.util

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.elrevio.gmm25.custom.extensions.orUnknownError
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.huawei.hmf.tasks.Task
import com.huawei.hms.api.HuaweiApiAvailability
import com.huawei.hms.push.HmsMessaging

class PushTopics {
    fun subscribe(context: Context?, vararg topic: String?) {
        // A null context does nothing. Null or empty topics are skipped one at a time, so the rest
        // still go through.
        context?.let { ctx ->
            for (item in topic) {
                if (!item.isNullOrEmpty()) {
                    if (isGmsAvailable(ctx)) {
                        FirebaseMessaging.getInstance()
                            .subscribeToTopic(item)
                    } else if (isHuaweiAvailable(ctx)) {
                        if (isEmuiDevice()) {
                            val instance = HmsMessaging.getInstance(ctx)
                            instance.subscribe(item)
                                .addOnCompleteListener { task: Task<Void> ->
                                    if (task.isSuccessful) {
                                        Log.d(PushTopics::class.java.simpleName, "onComplete")
                                    } else {
                                        Log.e(
                                            PushTopics::class.java.simpleName,
                                            task.exception.message.orUnknownError()
                                        )
                                    }
                                }.addOnFailureListener { e: Exception ->
                                    Log.e(
                                        PushTopics::class.java.simpleName,
                                        e.message.orUnknownError()
                                    )
                                }
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows the same service choice as subscribe but attaches no listeners, so outcomes are not
     * observed.
     */
    fun unsubscribe(context: Context, vararg topic: String?) {
        for (item in topic) {
            if (!item.isNullOrEmpty()) {
                if (isGmsAvailable(context)) {
                    FirebaseMessaging.getInstance()
                        .unsubscribeFromTopic(item)
                } else if (isHuaweiAvailable(context)) {
                    if (isEmuiDevice()) {
                        HmsMessaging.getInstance(context).unsubscribe(item)
                    }
                }
            }
        }
    }

    /**
     * Compares against the HMS ConnectionResult, which is a different class from the Google one
     * used below.
     */
    fun isHuaweiAvailable(context: Context): Boolean {
        return HuaweiApiAvailability.getInstance()
                .isHuaweiMobileServicesAvailable(context) == com.huawei.hms.api.ConnectionResult.SUCCESS
    }

    fun isGmsAvailable(context: Context): Boolean {
        return GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    /**
     * Counts an app as installed only when the package manager returns a launch intent for it, so
     * packages without a launcher entry read as not installed.
     */
    fun isAppInstalled(context: Context, packageName: String?): Boolean {
        val pm = context.packageManager
        return null != pm.getLaunchIntentForPackage(packageName!!)
    }

    /**
     * This function will try to call the hidden api available in Huawei devices to see if
     * it is a Huawei device that has emui.
     */
    @SuppressLint("PrivateApi")
    private fun isEmuiDevice(): Boolean {
        return try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getDeclaredMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
            // The reflected call reads the system property with 0 as its default. A non-Int result
            // or any reflection failure also yields false.
            val emuiApiLevel = get.invoke(
                c, "ro.build.hw_emui_api_level", 0
            ) as? Int
            (emuiApiLevel ?: 0) > 0
        } catch (exception: Exception) {
            false
        }
    }

    companion object {
        val instant: PushTopics by lazy {
            PushTopics()
        }
        val instance get() = instant
        val lazyInstance get() = instant
        @JvmName("lazyInstanceOf") fun getLazyInstance() = instant
    }
}
