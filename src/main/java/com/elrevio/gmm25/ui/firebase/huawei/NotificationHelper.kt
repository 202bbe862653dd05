/*
 * Builds and posts the system notification for a push payload that arrives while the app is not in
 * the foreground. createChannel registers "cannel_firebase", the channel id that showNotification
 * builds with. showNotification stores the payload in pendingData, and createContentIntent copies
 * it into an Intent for ResultFirebaseActivity. That Intent uses the action and extra keys that
 * the result view model reads back.
 */
package com.elrevio.gmm25.ui.firebase.huawei

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.elrevio.gmm25.R
import com.elrevio.gmm25.custom.extensions.getNotificationManager
import com.elrevio.gmm25.badge.FirebaseDataDao
import com.elrevio.gmm25.ui.firebase.ResultFirebaseActivity
import com.google.gson.Gson

class NotificationHelper(private val context: Context) {
    /**
     * Set by showNotification just before createContentIntent reads it, so it always holds the
     * most recent payload.
     */
    private var pendingData: FirebaseDataDao? = null

    fun createChannel() {
        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelList = ArrayList<NotificationChannel>()

            val cannelFirebase = NotificationChannel(
                "cannel_firebase",
                "ข่าวสาร",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channelList.add(cannelFirebase)

            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannels(channelList)
        }
    }

    fun showNotification(data: FirebaseDataDao) {
        pendingData = data

        val builder = NotificationCompat.Builder(context, "cannel_firebase")
        builder.setContentTitle(data.title)
        builder.setContentText(data.body)
        builder.setColor(ContextCompat.getColor(context, R.color.colorAccent))
        builder.setSmallIcon(R.drawable.img_notification)
        // -1 is DEFAULT_ALL, which turns on the default sound, vibration and lights, and priority
        // 0 is PRIORITY_DEFAULT.
        builder.setDefaults(-1)
        builder.setAutoCancel(true)
        builder.setPriority(0)
        builder.setContentIntent(createContentIntent())
        val notification = builder.build()

        // The fixed id 100 means each new notification replaces the one already shown instead of
        // stacking.
        context.getNotificationManager().notify(100, notification)
    }

    private fun createContentIntent(): PendingIntent? {
        val intent = Intent(context, ResultFirebaseActivity::class.java)
        // If ResultFirebaseActivity is already on top, this flag pair makes its existing instance
        // receive the Intent instead of a new one being created.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.action = "OPEN_FIREBASE_ACTIVITY"
        pendingData?.apply {
            intent.putExtra("id",id)
            intent.putExtra("page",page)
            intent.putExtra("jsonUrl",jsonUrl)
            // The message is serialized back to JSON for extractData to parse; a null message
            // becomes the text "null", which Gson then reads back as null.
            intent.putExtra("messages", Gson().toJson(messages))
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, any existing PendingIntent has its extras
        // replaced, so a tap carries the latest payload.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
