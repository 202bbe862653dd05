// Stand-in for GiraffePlayer2 (tcking.github.com.giraffeplayer2), not the library itself.
package tcking.github.com.giraffeplayer2

/** What a VideoView plays. */
class VideoInfo(val uri: String)
