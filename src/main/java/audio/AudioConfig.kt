/*
 * Carries audio playback settings; toAttributes builds platform AudioAttributes from usage and
 * content type only, and leaves stayAwake out.
 */
package audio

import android.media.AudioAttributes

class AudioConfig(@JvmField val usage: Int, @JvmField val contentType: Int, @JvmField val stayAwake: Boolean) {
    fun toAttributes(): AudioAttributes =
        AudioAttributes.Builder().setUsage(usage).setContentType(contentType).build()
}

/** Receives the audio player's log lines; the plug-in that owns the player hands it in. */
fun interface AudioLogger {
    fun log(message: String)
}
