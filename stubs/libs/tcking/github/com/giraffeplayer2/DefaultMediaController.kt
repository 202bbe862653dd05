// Stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2), not the library itself.
package tcking.github.com.giraffeplayer2

import android.content.Context
import android.view.View

/**
 * Base of custom controls. Subclasses make their view in a() and set it up in a(view); `a` is
 * the context and `f` the VideoView they control (the short names the app's subclass uses).
 */
abstract class DefaultMediaController(protected val a: Context) : MediaController {
    protected lateinit var f: VideoView

    /** Makes the controls' view. */
    abstract fun a(): View

    /** Sets up the controls' view. */
    open fun a(controlView: View?) {}

    override fun bind(videoView: VideoView) {
        f = videoView
        val view = a()
        videoView.addView(view)
        a(view)
    }

    override fun a(player: GiraffePlayer?) {}

    override fun a(status: Int) {}
}
