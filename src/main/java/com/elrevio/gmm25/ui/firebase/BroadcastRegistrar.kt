/*
 * Wraps a listener in a local broadcast receiver for the broadcast_message and broadcast_default
 * actions, and passes on the FirebaseDataDao found in each intent's data extra. setListener must
 * be called before register, and unregister removes only the receiver currently held. Calling
 * setListener between register and unregister therefore leaves the earlier receiver registered.
 */
package com.elrevio.gmm25.ui.firebase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.elrevio.gmm25.badge.FirebaseDataDao

class BroadcastRegistrar {

    private var receiver: BroadcastReceiver? = null

    fun setListener(function: ((data: FirebaseDataDao) -> Unit)?) {
        receiver = MessageReceiver(function)
    }

    fun register(context: Context) {
        receiver?.let {
            // The same receiver instance is registered under two filters, and the single
            // unregisterReceiver call removes both.
            LocalBroadcastManager.getInstance(context).registerReceiver(it, IntentFilter("broadcast_message"))
            LocalBroadcastManager.getInstance(context).registerReceiver(it, IntentFilter("broadcast_default"))
        }
    }

    fun unregister(context: Context) {
        receiver?.let {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(it)
        }
    }

    class MessageReceiver(private val listener: ((data: FirebaseDataDao) -> Unit)?) : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "broadcast_message" || intent.action == "broadcast_default") {
                // Intents without a data parcel are ignored, and so is everything when the
                // listener is null.
                intent.extras?.getParcelable<FirebaseDataDao>("data")?.let { listener?.invoke(it) }
            }
        }
    }
}
