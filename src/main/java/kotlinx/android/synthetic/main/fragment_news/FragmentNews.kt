/*
 * Extension properties that find the news layout's views by id in a Fragment's root view on each
 * read, with no caching. Because of view!!, any read before the view exists or after it is gone
 * throws. Most of these names and ids recur in the fragment_vod package, so the import decides
 * which declaration compiles, while the fragment's own view decides what is found.
 */
package kotlinx.android.synthetic.main.fragment_news

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elrevio.gmm25.R
import com.elrevio.gmm25.custom.widget.StateLayoutView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

// Views of layout fragment_news, found by id in the fragment's view:
// the accessors that the Kotlin Android Extensions plugin made for
// `import kotlinx.android.synthetic.main.fragment_news.*`.

val Fragment.btnCancel: View get() = view!!.findViewById(R.id.btnCancel)
val Fragment.coordinator: View get() = view!!.findViewById(R.id.coordinator)
val Fragment.editSearch: EditText get() = view!!.findViewById(R.id.editSearch)
val Fragment.indicator: ScrollingPagerIndicator get() = view!!.findViewById(R.id.indicator)
val Fragment.linearBanner: View get() = view!!.findViewById(R.id.linearBanner)
/**
 * The declared ViewPager type becomes a cast on each read, so any other class of view under this
 * id makes the read throw ClassCastException.
 */
val Fragment.pagerView: ViewPager get() = view!!.findViewById(R.id.pagerView)
val Fragment.recycleBanner: RecyclerView get() = view!!.findViewById(R.id.recycleBanner)
val Fragment.refreshView: SmartRefreshLayout get() = view!!.findViewById(R.id.refreshView)
val Fragment.shimPlaceholder: ShimmerFrameLayout get() = view!!.findViewById(R.id.shimPlaceholder)
val Fragment.stateEmpty: StateLayoutView get() = view!!.findViewById(R.id.stateEmpty)
val Fragment.tabView: TabLayout get() = view!!.findViewById(R.id.tabView)
