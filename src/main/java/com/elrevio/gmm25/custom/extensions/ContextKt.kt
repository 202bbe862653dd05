/*
 * Context shortcuts: one casts the notification system service to NotificationManager, the other
 * resolves a color resource to an ARGB int through ContextCompat.
 */
package com.elrevio.gmm25.custom.extensions

import android.app.NotificationManager
import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun Context.getNotificationManager(): NotificationManager {
    return this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}

fun Context.getColorCompat(@ColorRes colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}
