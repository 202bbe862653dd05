/*
 * Extension properties that find the home layout's views by id in the root view of whatever
 * Fragment they are read on. Nothing is cached, so every read runs findViewById again. Each getter
 * goes through view!!, so it may be read only after the fragment's view is created and before it
 * is destroyed; otherwise it throws NullPointerException.
 */
package kotlinx.android.synthetic.main.fragment_home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.elrevio.gmm25.R
import com.elrevio.gmm25.custom.widget.StateLayoutView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

// Views of layout fragment_home, found by id in the fragment's view:
// the accessors that the Kotlin Android Extensions plugin made for
// `import kotlinx.android.synthetic.main.fragment_home.*`.

val Fragment.frameRectPlayer: View get() = view!!.findViewById(R.id.frameRectPlayer)
val Fragment.imgChannelsImage: ImageView get() = view!!.findViewById(R.id.imgChannelsImage)
val Fragment.imgLivePause: View get() = view!!.findViewById(R.id.imgLivePause)
val Fragment.linearHomeContent: View get() = view!!.findViewById(R.id.linearHomeContent)
val Fragment.linearPlaceholder: View get() = view!!.findViewById(R.id.linearPlaceholder)
val Fragment.recycleHome: RecyclerView get() = view!!.findViewById(R.id.recycleHome)
val Fragment.refreshHome: SmartRefreshLayout get() = view!!.findViewById(R.id.refreshHome)
val Fragment.relNowShowing: View get() = view!!.findViewById(R.id.relNowShowing)
/**
 * The news and vod packages also declare a stateEmpty. The import picks which declaration
 * compiles, but all three look up R.id.stateEmpty.
 */
val Fragment.stateEmpty: StateLayoutView get() = view!!.findViewById(R.id.stateEmpty)
val Fragment.tvChannelsName: TextView get() = view!!.findViewById(R.id.tvChannelsName)
val Fragment.tvChannelsStatus: TextView get() = view!!.findViewById(R.id.tvChannelsStatus)
val Fragment.tvChannelsTime: TextView get() = view!!.findViewById(R.id.tvChannelsTime)
