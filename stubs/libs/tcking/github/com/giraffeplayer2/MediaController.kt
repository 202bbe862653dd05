// Stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2), not the library itself.
package tcking.github.com.giraffeplayer2

/** The controls of a VideoView: it is bound to the view and told about the player. */
interface MediaController {
    fun bind(videoView: VideoView)

    /** Playback started. */
    fun onStart(player: GiraffePlayer?)

    /** The player's state changed: -1 error, 1 loading, 2 playing, 3 paused. */
    fun onCurrentStateChange(status: Int)
}
