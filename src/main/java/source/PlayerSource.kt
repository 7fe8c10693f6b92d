/*
 * Declares the single hook through which a source configures a given MediaPlayer.
 */
package source

import android.media.MediaPlayer

/** A source of audio; the plug-in hands it in. */
fun interface PlayerSource {
    fun applyTo(player: MediaPlayer)
}
