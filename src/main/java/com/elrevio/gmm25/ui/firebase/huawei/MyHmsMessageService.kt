/*
 * Receives push tokens and push messages for the app. A new token is saved in AppPreferences. Each
 * message's data map becomes a FirebaseDataDao. If MainActivity is in the foreground, the badge
 * counts are updated and the payload is sent as a local broadcast under the extra "data";
 * otherwise NotificationHelper shows a system notification. onCreate registers the notification
 * channel before any message is handled.
 */
package com.elrevio.gmm25.ui.firebase.huawei

import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.elrevio.gmm25.custom.extensions.orUnknownError
import com.elrevio.gmm25.custom.extensions.readString
import com.elrevio.gmm25.badge.BadgeManager
import com.elrevio.gmm25.badge.FirebaseDataDao
import com.elrevio.gmm25.message.MessagesDao
import com.elrevio.gmm25.ui.main.MainActivity
import com.elrevio.gmm25.util.AppPreferences
import com.google.gson.Gson
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import org.json.JSONException
import org.json.JSONObject

class MyHmsMessageService : HmsMessageService() {
    /**
     * The helper keeps the service as its context, and the channel is created in onCreate before
     * showNotification can run.
     */
    private val notificationHelper = NotificationHelper(this)

    override fun onCreate() {
        super.onCreate()
        notificationHelper.createChannel()
    }

    override fun onNewToken(token: String?) {
        Log.d(MyHmsMessageService::class.java.simpleName, "tokenHms: $token" )
        // A null token is ignored, so the previously stored token stays in place.
        token?.let {
            AppPreferences.setHmsToken(it)
        }
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        super.onMessageReceived(message)
        Log.d(MyHmsMessageService::class.java.simpleName, "From: ${message?.from}")
        Log.d(MyHmsMessageService::class.java.simpleName, "Message Notification Body: ${message?.notification}")
        Log.d(MyHmsMessageService::class.java.simpleName, "Message data payload: ${message?.data}")
        try {
            // The push data map is copied into a JSONObject so each field can be read by key.
            val json = JSONObject(message?.data)
            val data = FirebaseDataDao(
                json.readString("title"),
                json.readString("body"),
                json.readString("id"),
                json.readString("page"),
                json.readString("jsonUrl"),
                Gson().fromJson(json.readString("messages"), MessagesDao::class.java)
            )

            if (MainActivity.isForeground) {
                if (data.page == "messages") {
                    // Message pages raise the message count by one; every other page raises the
                    // general badge count. Each case uses its own broadcast action so receivers
                    // can tell them apart.
                    BadgeManager.instance.updateMessageCount(1)
                    val intent = Intent("broadcast_message")
                    intent.putExtra("data", data)
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                } else {
                    BadgeManager.instance.count++
                    val intent = Intent("broadcast_default")
                    intent.putExtra("data", data)
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                }
            } else {
                notificationHelper.showNotification(data)
            }
        } catch (e: JSONException) {
            // A malformed payload is logged and dropped, with no broadcast or notification.
            Log.e(this::class.java.simpleName, e.message.orUnknownError())
        } catch (e: Exception) {
            Log.e(this::class.java.simpleName, e.message.orUnknownError())
        }
    }
}
