/*
 * Shows an in-app Alerter banner built from a FirebaseDataDao. The banner uses the payload's title
 * and body (empty when null), the app icon, a pink background and a five-second duration, and it
 * can be dismissed. showNotification attaches NotificationClickListener, which opens
 * ResultFirebaseActivity with the payload. showNotificationWithListener uses the caller's listener
 * instead. The two methods build the banner with identical settings, so a style change must be
 * made in both.
 */
package com.elrevio.gmm25.util

import android.app.Activity
import android.content.Intent
import android.view.View
import com.inapp.alert.Alerter
import com.elrevio.gmm25.R
import com.elrevio.gmm25.badge.FirebaseDataDao
import com.elrevio.gmm25.ui.firebase.ResultFirebaseActivity
import com.google.gson.Gson

object NotificationHelper {

    fun showNotification(activity: Activity, data: FirebaseDataDao) {
        Alerter.create(activity)
            .setTitle(data.title ?: "")
            .setText(data.body ?: "")
            .setIcon(R.mipmap.ic_launcher)
            .setIconBackgroundColorRes(R.color.colorTransparent)
            .setOnClickListener(createClickListener(activity, data))
            .showIcon()
            .setBackgroundColorRes(R.color.colorPink)
            .setDuration(5000L)
            .setDismissable(true)
            .show()
    }

    fun showNotificationWithListener(activity: Activity, data: FirebaseDataDao, listener: View.OnClickListener) {
        Alerter.create(activity)
            .setTitle(data.title ?: "")
            .setText(data.body ?: "")
            .setIcon(R.mipmap.ic_launcher)
            .setIconBackgroundColorRes(R.color.colorTransparent)
            .setOnClickListener(listener)
            .showIcon()
            .setBackgroundColorRes(R.color.colorPink)
            .setDuration(5000L)
            .setDismissable(true)
            .show()
    }

    private fun createClickListener(activity: Activity, data: FirebaseDataDao): View.OnClickListener {
        return NotificationClickListener(activity, data)
    }


    private class NotificationClickListener(private val activity: Activity, private val data: FirebaseDataDao) : View.OnClickListener {

        /**
         * The banner is hidden first so it does not stay over the new screen. The id, page and
         * jsonUrl are passed as extras and messages is serialised to a JSON string with Gson, so
         * the receiving activity has to parse it back.
         */
        override fun onClick(view: View?) {
            Alerter.hide()
            val intent = Intent(activity, ResultFirebaseActivity::class.java)
            intent.action = "OPEN_FIREBASE_ACTIVITY"
            intent.putExtra("id", data.id)
            intent.putExtra("page", data.page)
            intent.putExtra("jsonUrl", data.jsonUrl)
            intent.putExtra("messages", Gson().toJson(data.messages))
            activity.startActivity(intent)
        }
    }
}
