/*
 * Clips a view to a rectangle of its own size, with corners rounded by the image_round_corner
 * dimension, which is read from resources on each outline request.
 */
package com.elrevio.gmm25.custom.widget

import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.elrevio.gmm25.R

class RoundedOutlineProvider(private val context: Context) : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        val radius = context.resources.getDimension(R.dimen.image_round_corner)
        outline?.setRoundRect(0, 0, view?.width ?: 0, view?.height ?: 0, radius)
    }
}
