/*
 * Holds the event sinks that Dart listens on for record events and recorder states.
 * RecordStateHandler posts each state or error to a Handler on the main looper. Callers on any
 * thread therefore return at once, and the posts run later on the main thread in the order they
 * were made.
 */
package recording

import android.os.Handler
import android.os.Looper
import androidx.credentials.playservices.controllers.identityauth.beginsignin.DeferredAction
import io.flutter.plugin.common.EventChannel

/** The record events' stream to Dart; [eventSink] is set while Dart listens. */
class RecordEventsHandler {
    @JvmField
    @Volatile
    var eventSink: EventChannel.EventSink? = null
}

/** The recorder states' stream to Dart; [eventSink] is set while Dart listens. */
class RecordStateHandler {
    @JvmField
    @Volatile
    var eventSink: EventChannel.EventSink? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Sends [state] to Dart on the main thread. */
    fun sendState(state: RecordState) {
        mainHandler.post(DeferredAction(21, this, state))
    }

    /** Sends [error] to Dart on the main thread. */
    fun sendError(error: Exception) {
        mainHandler.post(DeferredAction(22, this, error))
    }
}
