/*
 * Marks any AppBarLayout as a dependency of the attached child in a CoordinatorLayout, so the
 * child is laid out after it.
 */
package com.elrevio.gmm25.custom.widget

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

class ImageBehavior : CoordinatorLayout.Behavior<View>() {
    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return dependency is AppBarLayout
    }
}
