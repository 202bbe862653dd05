// Stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2), not the library itself.
package tcking.github.com.giraffeplayer2

import android.content.Context
import android.view.View

/**
 * Base of custom controls. Subclasses make their view in makeControllerView() and set it up in
 * initView(view); videoView is the VideoView they control.
 */
abstract class DefaultMediaController(protected val context: Context) : MediaController {
    protected lateinit var videoView: VideoView

    /** Makes the controls' view. */
    abstract fun makeControllerView(): View

    /** Sets up the controls' view. */
    open fun initView(controlView: View?) {}

    override fun bind(videoView: VideoView) {
        this.videoView = videoView
        val view = makeControllerView()
        videoView.addView(view)
        initView(view)
    }

    override fun onStart(player: GiraffePlayer?) {}

    override fun onCurrentStateChange(status: Int) {}
}
