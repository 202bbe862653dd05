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
            .a(data.title ?: "")
            .b(data.body ?: "")
            .b(R.mipmap.ic_launcher)
            .c(R.color.colorTransparent)
            .a(createClickListener(activity, data))
            .b()
            .a(R.color.colorPink)
            .a(5000L)
            .a(true)
            .a()
    }

    fun showNotificationWithListener(activity: Activity, data: FirebaseDataDao, listener: View.OnClickListener) {
        Alerter.create(activity)
            .a(data.title ?: "")
            .b(data.body ?: "")
            .b(R.mipmap.ic_launcher)
            .c(R.color.colorTransparent)
            .a(listener)
            .b()
            .a(R.color.colorPink)
            .a(5000L)
            .a(true)
            .a()
    }

    private fun createClickListener(activity: Activity, data: FirebaseDataDao): View.OnClickListener {
        return NotificationClickListener(activity, data)
    }


    private class NotificationClickListener(private val activity: Activity, private val data: FirebaseDataDao) : View.OnClickListener {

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
