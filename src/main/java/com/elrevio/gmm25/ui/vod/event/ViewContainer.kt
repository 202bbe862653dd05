/*
 * Holds a single View so it can be passed on as one value.
 */
package com.elrevio.gmm25.ui.vod.event

import android.view.View

class ViewContainer(val view : View)
