package r9

import android.media.AudioFormat
import android.media.MediaFormat
import recording.RecordConfig

/** An encoder [l] paired with the format [m] that it writes. */
class a_2(@JvmField val l: Any, @JvmField val m: Any) {
    companion object {
        /** Makes the 16-bit PCM format that [config] asks for, and a WAV encoder to its output file. */
        @JvmStatic
        fun h(config: RecordConfig, @Suppress("UNUSED_PARAMETER") thread: c8.e_2): a_2 {
            val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, config.sampleRate, config.numChannels)
            format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT)
            return a_2(z7.a_2(config.path, format), format)
        }
    }
}
