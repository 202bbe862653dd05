package kotlinx.android.synthetic.main.view_news_release_list.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.R

// Views of layout view_news_release_list, found by id in this view:
// the accessors that the Kotlin Android Extensions plugin made for
// `import kotlinx.android.synthetic.main.view_news_release_list.view.*`.

val View.recycleList: RecyclerView get() = findViewById(R.id.recycleList)
val View.tvHeader: View get() = findViewById(R.id.tvHeader)
