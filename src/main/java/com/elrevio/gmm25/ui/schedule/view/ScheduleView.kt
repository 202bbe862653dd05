/*
 * A FrameLayout that inflates the schedule item layout once at construction and later fills it
 * from a ScheduleDao through setupView. Nothing is bound until a caller invokes setupView, and
 * each call overwrites the image, time, texts and active-button visibility.
 */
package com.elrevio.gmm25.ui.schedule.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.AppResources.ViewIds
import com.elrevio.gmm25.schedule.ScheduleDao
import com.elrevio.gmm25.util.ImageLoader
import com.elrevio.gmm25.util.ScreenUtil

class ScheduleView constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_shedule, this, true)
    }

    fun setupView(item: ScheduleDao) {
        // The image is sized before the loader runs, and the same 2.2 and 3.7 values are passed on
        // to the loader.
        ScreenUtil.setViewSize(context, 2.2f, 3.7f, findViewById(ViewIds.imgScheduleImage))
        // A null cover URL becomes an empty string, so the loader is still called for that item.
        ImageLoader.loadRoundedUrl(context, item.imgCover
                ?: "", 1, findViewById(ViewIds.imgScheduleImage), 2.2f, 3.7f)
        findViewById<Button>(ViewIds.btnTime).text = item.textTime

        findViewById<TextView>(ViewIds.textScheduleName).text = item.title

        findViewById<TextView>(ViewIds.textScheduleDes).text = item.description

        // isActive is nullable, so null and false both hide the button; GONE also removes its
        // space from the layout.
        findViewById<Button>(ViewIds.btnActive).visibility = if (item.isActive == true) View.VISIBLE else View.GONE

    }
}
