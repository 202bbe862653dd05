// Stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2), not the library itself.
package tcking.github.com.giraffeplayer2

/**
 * The player of one VideoView. There is no decoder here: it keeps the state (loading, playing,
 * paused, fullscreen) and tells the controls about each change.
 */
class GiraffePlayer internal constructor(val videoInfo: VideoInfo, private val controller: MediaController?) {
    var status = STATUS_LOADING
        private set
    var isFullScreen = false
        private set
    private var started = false

    val isPlaying get() = status == STATUS_PLAYING

    fun start() {
        status = STATUS_PLAYING
        controller?.onCurrentStateChange(STATUS_PLAYING)
        if (!started) {
            started = true
            controller?.onStart(this)
        }
    }

    fun pause() {
        if (status == STATUS_PLAYING) {
            status = STATUS_PAUSE
            controller?.onCurrentStateChange(STATUS_PAUSE)
        }
    }

    fun toggleFullScreen() {
        isFullScreen = !isFullScreen
    }

    companion object {
        const val STATUS_ERROR = -1
        const val STATUS_LOADING = 1
        const val STATUS_PLAYING = 2
        const val STATUS_PAUSE = 3
    }
}
