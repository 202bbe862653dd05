/*
 * Removes the background drawable from every view passed in.
 */
package com.elrevio.gmm25.util

import android.view.View

object BackgroundClearer {

    fun clearBackgrounds(vararg views: View) {
        views.forEach { view ->
            view.background = null
        }
    }

}
