/*
 * Carries a player's audio settings and playback rate, and routes the player's event strings to
 * its owner, passing itself along so the owner knows which player sent them.
 */
package player

import android.content.Context
import audio.AudioConfig

/** Receives a player's events; the plug-in that owns the player hands it in. */
interface PlayerOwner {
    val context: Context

    fun onPlayerEvent(player: PlayerConfig, event: String)
}

/** A player's settings; it hands the player's events on to its [owner]. */
class PlayerConfig(@JvmField val owner: PlayerOwner, @JvmField var audioConfig: AudioConfig, @JvmField var rate: Float) {
    fun report(event: String) = owner.onPlayerEvent(this, event)
}
