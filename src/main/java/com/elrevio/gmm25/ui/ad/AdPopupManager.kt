/*
 * Keeps one app-wide timer that sends the ACTION_NAME local broadcast when it runs out, and
 * AdActionRegistry listens for that broadcast. isEnable gates startCountdown: when enabled, it
 * replaces any running timer with a fresh one, and when disabled, it only cancels. The dialogs
 * call startCountdown when they are dismissed, so each popup schedules the next.
 */
package com.elrevio.gmm25.ui.ad

import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.elrevio.gmm25.util.AppContext

class AdPopupManager {
    private val TAG = "AdPopupManager"
    private var isEnable = false
    private var countDownTimer: CountDownTimer? = null
    var currentPage: String = "home"

    fun setIsEnable(enable: Boolean) {
        isEnable = enable
        Log.d(TAG, currentPage)
    }

    // Sends the popup broadcast after two minutes
    fun scheduleAutoShow() {
        // Sent after 120000 ms whether or not isEnable is set, and not tied to the countdown
        // timer.
        Handler().postDelayed({
            val intent = Intent(ACTION_NAME)
            LocalBroadcastManager.getInstance(AppContext.instance).sendBroadcast(intent)
        }, (2 * 60 * 1000).toLong())
    }

    fun startCountdown(numOfCount: Long) {
        if (isEnable) {
            Log.d(TAG, "count :$numOfCount")
            if (countDownTimer != null) {
                countDownTimer!!.cancel()
                countDownTimer = null
            }

            // The interval equals the total, so onTick adds nothing and onFinish fires after
            // numOfCount ms. Clearing the field there means a later cancel finds no stale timer.
            countDownTimer = object : CountDownTimer(numOfCount, numOfCount) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    Log.d(TAG, "onFinish")
                    if (countDownTimer != null) {
                        countDownTimer!!.cancel()
                        countDownTimer = null
                    }
                    val intent = Intent(ACTION_NAME)
                    LocalBroadcastManager.getInstance(AppContext.instance).sendBroadcast(intent)
                }
            }.start()
        } else {
            if (countDownTimer != null) {
                countDownTimer!!.cancel()
                countDownTimer = null
            }
        }
    }

    fun cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
    }

    companion object {
        val instant: AdPopupManager by lazy { AdPopupManager() }
        val instance get() = instant
        val ACTION_NAME = "action_ad_popup"
    }
}
