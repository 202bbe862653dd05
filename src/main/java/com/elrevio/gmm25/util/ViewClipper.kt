/*
 * Clips a view to a rounded-rectangle or circular outline supplied by the custom outline
 * providers. Below API 21 both calls do nothing, and the view stays unclipped.
 */
package com.elrevio.gmm25.util

import android.content.Context
import android.os.Build
import android.view.View
import com.elrevio.gmm25.custom.widget.CircleOutlineProvider
import com.elrevio.gmm25.custom.widget.RoundedOutlineProvider

object ViewClipper {
    fun applyRoundedOutline(context: Context, view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.outlineProvider = RoundedOutlineProvider(context)
            view.clipToOutline = true
        }
    }

    fun applyCircleOutline(context: Context, view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.outlineProvider = CircleOutlineProvider(context)
            view.clipToOutline = true
        }
    }

}
