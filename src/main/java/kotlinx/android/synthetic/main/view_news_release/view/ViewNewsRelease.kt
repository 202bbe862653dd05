package kotlinx.android.synthetic.main.view_news_release.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elrevio.gmm25.R

// Views of layout view_news_release, found by id in this view:
// the accessors that the Kotlin Android Extensions plugin made for
// `import kotlinx.android.synthetic.main.view_news_release.view.*`.

val View.imgNewsImage: ImageView get() = findViewById(R.id.imgNewsImage)
val View.relRootView: View get() = findViewById(R.id.relRootView)
val View.tvNewsName: TextView get() = findViewById(R.id.tvNewsName)
