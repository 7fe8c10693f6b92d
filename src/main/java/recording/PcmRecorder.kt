/*
 * Opens a microphone AudioRecord at the rate and channel count of a MediaFormat, always in 16-bit
 * PCM, with an optional preferred device from RecordConfig. It returns the bytes that each read
 * yields.
 */
package recording

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaFormat
import android.media.MediaRecorder

/** Reads 16-bit PCM from the microphone, through [audioRecord], in [format]. */
class PcmRecorder(config: RecordConfig, format: MediaFormat) {
    private val bufferSize: Int

    @JvmField
    val audioRecord: AudioRecord

    init {
        val sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        // Any channel count other than 1 opens as stereo.
        val channelMask = if (format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1) {
            AudioFormat.CHANNEL_IN_MONO
        } else {
            AudioFormat.CHANNEL_IN_STEREO
        }
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT)
        audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2)
        if (config.device != null) {
            audioRecord.setPreferredDevice(config.device)
        }
    }

    /** The PCM read now; empty when nothing was read. */
    fun read(): ByteArray {
        val buffer = ByteArray(bufferSize)
        val read = audioRecord.read(buffer, 0, buffer.size)
        // A zero or negative return yields an empty array. Otherwise only the filled bytes are
        // kept, so with a 4096-byte buffer and 1024 bytes read, the result has 1024 bytes.
        return if (read > 0) buffer.copyOf(read) else ByteArray(0)
    }

    fun release() {
        if (audioRecord.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop()
        }
        audioRecord.release()
    }
}
