/*
 * When the listened animation ends, strips all listeners from the held animator and then cancels
 * it, so that cancel notifies nobody.
 */
package com.elrevio.gmm25.custom.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

open class Rotate2CancelListener(private val animator: ValueAnimator) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)

        this.animator.removeAllListeners()
        this.animator.cancel()
    }
}
