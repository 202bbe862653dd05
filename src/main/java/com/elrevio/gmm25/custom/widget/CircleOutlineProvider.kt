/*
 * Sets an oval outline over the view's full current bounds, so a square view clips to a circle; a
 * null view gives an empty oval.
 */
package com.elrevio.gmm25.custom.widget

import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class CircleOutlineProvider(private val context: Context) : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        val w: Int = view?.width ?: 0
        val h: Int = view?.height ?: 0
        outline?.setOval(0, 0, w, h)
    }
}
