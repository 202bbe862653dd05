package kotlinx.android.synthetic.main.view_news_tex_middle.view

import android.view.View
import android.widget.TextView
import com.elrevio.gmm25.R

// Views of layout view_news_tex_middle, found by id in this view:
// the accessors that the Kotlin Android Extensions plugin made for
// `import kotlinx.android.synthetic.main.view_news_tex_middle.view.*`.

val View.tvNews: TextView get() = findViewById(R.id.tvNews)
