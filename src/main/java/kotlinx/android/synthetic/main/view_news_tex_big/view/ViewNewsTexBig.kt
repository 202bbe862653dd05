package kotlinx.android.synthetic.main.view_news_tex_big.view

import android.view.View
import android.widget.TextView
import com.elrevio.gmm25.R

// Views of layout view_news_tex_big, found by id in this view:
// the accessors that the Kotlin Android Extensions plugin made for
// `import kotlinx.android.synthetic.main.view_news_tex_big.view.*`.

val View.tvNews: TextView get() = findViewById(R.id.tvNews)
