package kotlinx.android.synthetic.main.activity_episode

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.R
import com.facebook.shimmer.ShimmerFrameLayout

// Views of layout activity_episode, found by id in the activity:
// the accessors that the Kotlin Android Extensions plugin made for
// `import kotlinx.android.synthetic.main.activity_episode.*`.

val Activity.appbar: View get() = findViewById(R.id.appbar)
val Activity.btnFavorite: ImageView get() = findViewById(R.id.btnFavorite)
val Activity.collapsing: View get() = findViewById(R.id.collapsing)
val Activity.frameEmpty: View get() = findViewById(R.id.frameEmpty)
val Activity.imgBack: View get() = findViewById(R.id.imgBack)
val Activity.imgCoverBg: ImageView get() = findViewById(R.id.imgCoverBg)
val Activity.imgPlay: View get() = findViewById(R.id.imgPlay)
val Activity.recycleList: RecyclerView get() = findViewById(R.id.recycleList)
val Activity.relCover: View get() = findViewById(R.id.relCover)
val Activity.shimPlaceholder: ShimmerFrameLayout get() = findViewById(R.id.shimPlaceholder)
