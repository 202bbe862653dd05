// Stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2), not the library itself.
package tcking.github.com.giraffeplayer2

import android.content.Context

/**
 * Holds the generator of the controls every VideoView gets. c() is the instance and
 * a(generator) sets the generator (the short names the callers use).
 */
class PlayerManager private constructor() {
    var generator: MediaControllerGenerator? = null
        private set

    fun a(generator: MediaControllerGenerator) {
        this.generator = generator
    }

    /** Makes the controls for a video: a(context, videoInfo). */
    interface MediaControllerGenerator {
        fun a(context: Context, videoInfo: VideoInfo): MediaController
    }

    companion object {
        private val instance = PlayerManager()

        @JvmStatic
        fun c() = instance
    }
}
