/*
 * Writes a WAV file in three steps. start truncates the file and writes a 44-byte header with zero
 * sizes, and encode appends raw PCM after it. release rewrites the header with the real data size
 * and closes the file.
 */
package recording

import android.media.MediaFormat
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Writes 16-bit PCM to a WAV file at [path], in [format]'s sample rate and channel count. */
class WavEncoder(private val path: String, private val format: MediaFormat) {
    private var file: RandomAccessFile? = null

    /** Starts the file with a header whose sizes are filled in on release. */
    fun start() {
        file = RandomAccessFile(path, "rw").apply {
            setLength(0)
            write(header(0))
        }
    }

    fun encode(pcm: ByteArray) {
        file!!.write(pcm)
    }

    fun release() {
        val output = file ?: return
        file = null
        output.use {
            it.seek(0)
            // The data size is the file length minus the header, so an 88,244-byte file gives
            // 88,200 data bytes and a RIFF size of 88,236.
            it.write(header((it.length() - 44).toInt()))
        }
    }

    private fun header(dataSize: Int): ByteArray {
        val sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        val channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        // Byte rate and frame size assume 2 bytes per sample: 44,100 Hz stereo gives 176,400 bytes
        // a second and 4-byte frames.
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(channels.toShort()).putInt(sampleRate)
            .putInt(sampleRate * channels * 2).putShort((channels * 2).toShort()).putShort(16)
            .put("data".toByteArray()).putInt(dataSize).array()
    }
}
