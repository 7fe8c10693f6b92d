/*
 * Handles Bluetooth SCO audio: as a receiver it runs the Action in listener when a broadcast
 * reports SCO connected, and ScoDeviceCallback removes departed devices from devices.
 */
package bluetooth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import callback.Action
import helpers.TaggedHolder

/** Routes recording over Bluetooth SCO; it hears SCO state changes as a receiver. */
class BluetoothScoManager(@JvmField val context: Context) : BroadcastReceiver() {
    @JvmField
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Matches only the SCO state broadcast whose extra onReceive reads.
     */
    @JvmField
    val filter = IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)

    /**
     * A LinkedHashSet keeps devices in the order they were added.
     */
    @JvmField
    val devices: MutableSet<AudioDeviceInfo> = LinkedHashSet()

    @JvmField
    var deviceCallback: AudioDeviceCallback? = null

    /** Holds the action that runs once SCO is connected. */
    @JvmField
    var listener: TaggedHolder? = null

    @JvmField
    var scoRequested = false

    @JvmField
    var receiverRegistered = false

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without the extra reads as SCO_AUDIO_STATE_ERROR, so it never runs the
        // action.
        val state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR)
        // listener must be null or hold an Action, or the cast throws.
        if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            (listener?.value as Action?)?.invoke()
        }
    }
}

/** Drops the input devices that go away from the manager's list. */
class ScoDeviceCallback(private val manager: BluetoothScoManager) : AudioDeviceCallback() {
    override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
        manager.devices.removeAll(removedDevices.toSet())
    }
}
