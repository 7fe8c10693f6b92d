/*
 * Builds a raw 16-bit PCM MediaFormat from the record settings and pairs it with a WavEncoder for
 * the output path. The encoder keeps that format for its header values. It is not started here, so
 * WavEncoder.start must run before encode.
 */
package recording

import android.media.AudioFormat
import android.media.MediaFormat

/** An encoder [encoder] paired with the format [format] that it writes. */
class EncoderFormat(@JvmField val encoder: Any, @JvmField val format: Any) {
    companion object {
        /** Makes the 16-bit PCM format that [config] asks for, and a WAV encoder to its output file. */
        @JvmStatic
        fun create(config: RecordConfig, @Suppress("UNUSED_PARAMETER") thread: RecordThread): EncoderFormat {
            val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, config.sampleRate, config.numChannels)
            format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT)
            return EncoderFormat(WavEncoder(config.path, format), format)
        }
    }
}
