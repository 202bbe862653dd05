// Stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2), not the library itself.
package tcking.github.com.giraffeplayer2

import android.content.Context

/**
 * Holds the generator of the controls every VideoView gets.
 */
class PlayerManager private constructor() {
    var generator: MediaControllerGenerator? = null
        private set

    fun setMediaControllerGenerator(generator: MediaControllerGenerator) {
        this.generator = generator
    }

    /** Makes the controls for a video. */
    interface MediaControllerGenerator {
        fun create(context: Context, videoInfo: VideoInfo): MediaController
    }

    companion object {
        private val instance = PlayerManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
