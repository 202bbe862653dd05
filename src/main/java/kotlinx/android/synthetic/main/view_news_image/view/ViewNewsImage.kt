package kotlinx.android.synthetic.main.view_news_image.view

import android.view.View
import android.widget.ImageView
import com.elrevio.gmm25.R

// Views of layout view_news_image, found by id in this view:
// the accessors that the Kotlin Android Extensions plugin made for
// `import kotlinx.android.synthetic.main.view_news_image.view.*`.

val View.imgNewsImage: ImageView get() = findViewById(R.id.imgNewsImage)
