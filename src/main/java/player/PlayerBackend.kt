/*
 * Declares the calls a playback engine must accept, from loading a PlayerSource through prepare,
 * transport and volume control to reset and release. Duration and position may come back null.
 */
package player

import audio.AudioConfig
import source.PlayerSource

interface PlayerBackend {
    fun setSource(source: PlayerSource)

    fun prepare()

    fun start()

    fun pause()

    fun stop()

    fun seekTo(position: Int)

    fun setRate(rate: Float)

    fun setVolume(left: Float, right: Float)

    fun setLooping(looping: Boolean)

    fun updateAudioConfig(audioConfig: AudioConfig)

    fun getDuration(): Int?

    fun isDurationUnknown(): Boolean

    fun getCurrentPosition(): Int?

    fun reset()

    fun release()
}
