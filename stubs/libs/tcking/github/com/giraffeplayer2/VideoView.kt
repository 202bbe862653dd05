// Stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2), not the library itself.
package tcking.github.com.giraffeplayer2

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A view for one video: setVideoPath makes its player and its controls (from the
 * PlayerManager's generator) and starts playing.
 */
class VideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var player: GiraffePlayer? = null
        private set

    fun setVideoPath(path: String): VideoView {
        removeAllViews()
        val info = VideoInfo(path)
        val controller = PlayerManager.getInstance().generator?.create(context, info)
        controller?.bind(this)
        player = GiraffePlayer(info, controller)
        player?.start()
        return this
    }
}
