/*
 * Turns each incoming push message into a FirebaseDataDao and rebroadcasts it inside the app
 * through LocalBroadcastManager, where BroadcastRegistrar receives it. Title and body come from
 * the notification part, while id, page, jsonUrl and a JSON messages string come from the data
 * map. A page of messages uses the broadcast_message action and any other page uses
 * broadcast_default; both paths update BadgeManager before sending. New tokens are stored in
 * AppPreferences.
 */
package com.elrevio.gmm25.ui.firebase

import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.elrevio.gmm25.badge.BadgeManager
import com.elrevio.gmm25.badge.FirebaseDataDao
import com.elrevio.gmm25.message.MessagesDao
import com.elrevio.gmm25.util.AppPreferences

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(MyFirebaseMessagingService::class.java.simpleName, "Message Notification Body: " + remoteMessage?.notification)
        Log.d(MyFirebaseMessagingService::class.java.simpleName, "Message data payload: \" + remoteMessage?.data")

        remoteMessage?.let {
            it.data?.let { data ->
                val title = it.notification?.title ?: ""
                val body = it.notification?.body ?: ""
                val id = data["id"]
                val page = data["page"]
                val jsonUrl = data["jsonUrl"]
                val messages = data["messages"]

                val gson = Gson()
                // Gson returns null for a missing messages entry, so messagesDao may be null.
                val messagesDao = gson.fromJson(messages, MessagesDao::class.java)

                val dao = FirebaseDataDao(title, body, id, page, jsonUrl, messagesDao)

                if (page == "messages") {
                    BadgeManager.instance.increment(1)
                    val intent = Intent("broadcast_message")
                    intent.putExtra("data", dao)
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                } else {
                    BadgeManager.instance.count += 1
                    val intent = Intent("broadcast_default")
                    intent.putExtra("data", dao)
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                }
            }
        }
    }

    override fun onNewToken(token: String) {
        Log.d(MyFirebaseMessagingService::class.java.simpleName, "Refreshed fcm: " + token)
        sendRegistrationToServer(token)
        // The token is saved locally after the server hand-off call.
        token?.let { AppPreferences.setFcmToken(it) }
    }

    private fun sendRegistrationToServer(token: String?) {

    }

    companion object {

        private const val TAG = "FirebaseMessag"
    }
}
