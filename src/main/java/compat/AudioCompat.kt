/*
 * Wraps AudioManager.setCommunicationDevice and returns its Boolean result, which says whether the
 * request was accepted.
 */
package compat

import android.media.AudioDeviceInfo
import android.media.AudioManager

object AudioCompat {
    /** Needs API 31. */
    @JvmStatic
    fun setCommunicationDevice(audioManager: AudioManager, device: AudioDeviceInfo) =
        audioManager.setCommunicationDevice(device)
}
