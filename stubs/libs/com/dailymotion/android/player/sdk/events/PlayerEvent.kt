// Stand-in for the Dailymotion player SDK (com.dailymotion.android.player.sdk), not the SDK itself.
package com.dailymotion.android.player.sdk.events

/** An event of the player, by name ("play", "pause", "video_start", ...). */
open class PlayerEvent(val name: String)

/** The user asked to enter or leave fullscreen. */
class FullscreenToggleRequestedEvent : PlayerEvent("fullscreen_toggle_requested")
