package kotlinx.android.synthetic.main.activity_watching

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.custom.widget.StateLayoutView
import com.facebook.shimmer.ShimmerFrameLayout

// Views of layout activity_watching, found by id in the activity:
// the accessors that the Kotlin Android Extensions plugin made for
// `import kotlinx.android.synthetic.main.activity_watching.*`.

val Activity.frameContent: View get() = findViewById(R.id.frameContent)
val Activity.recycleList: RecyclerView get() = findViewById(R.id.recycleList)
val Activity.shimPlaceholder: ShimmerFrameLayout get() = findViewById(R.id.shimPlaceholder)
val Activity.stateEmpty: StateLayoutView get() = findViewById(R.id.stateEmpty)
