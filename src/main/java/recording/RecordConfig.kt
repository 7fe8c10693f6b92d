/*
 * Holds the settings a recording is made with. It routes record errors through the state handler,
 * so they reach Dart on the same main-thread queue as the states.
 */
package recording

import android.media.AudioDeviceInfo

/** What to record: the output file, the PCM format, the input device and whether to route over Bluetooth SCO. */
class RecordConfig(
    @JvmField val path: String,
    @JvmField val sampleRate: Int,
    @JvmField val numChannels: Int,
    @JvmField val device: AudioDeviceInfo?,
    @JvmField val bluetoothSco: Boolean,
)

/** Hands the record thread's states to [stateHandler] and its errors to its sink. */
class RecorderListener(@JvmField val stateHandler: RecordStateHandler) {
    fun onError(e: Exception) = stateHandler.sendError(e)
}
