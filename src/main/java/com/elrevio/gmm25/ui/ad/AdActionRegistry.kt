/*
 * Holds one local-broadcast receiver that runs a stored callback whenever a broadcast with
 * AdPopupManager.ACTION_NAME arrives. Call setOnAction before register, and unregister must see
 * the same receiver, since both act on whichever receiver is stored at the time.
 */
package com.elrevio.gmm25.ui.ad

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Registers and unregisters the ad-popup broadcast receiver.
 */
class AdActionRegistry {

    private var receiver: BroadcastReceiver? = null

    fun setOnAction(callback: (() -> Unit)?) {
        receiver = AdActionReceiver(callback)
    }

    fun register(context: Context) {
        // Without an earlier setOnAction there is no receiver, so registration is skipped.
        val r = receiver ?: return
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(r, IntentFilter(AdPopupManager.ACTION_NAME))
    }

    fun unregister(context: Context) {
        val r = receiver ?: return
        LocalBroadcastManager.getInstance(context).unregisterReceiver(r)
    }

    private class AdActionReceiver(
            private val action: (() -> Unit)?
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AdPopupManager.ACTION_NAME) {
                action?.invoke()
            }
        }
    }
}
