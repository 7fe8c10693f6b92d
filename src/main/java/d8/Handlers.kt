package d8

import android.os.Handler
import android.os.Looper
import androidx.credentials.playservices.controllers.identityauth.beginsignin.DeferredAction
import io.flutter.plugin.common.EventChannel

/** The record events' stream to Dart; [l] is set while Dart listens. */
class a_2 {
    @JvmField
    @Volatile
    var l: EventChannel.EventSink? = null
}

/** The recorder states' stream to Dart; [l] is set while Dart listens. */
class b_2 {
    @JvmField
    @Volatile
    var l: EventChannel.EventSink? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Sends [state] to Dart on the main thread. */
    fun a(state: b8.d_2) {
        mainHandler.post(DeferredAction(21, this, state))
    }

    /** Sends [error] to Dart on the main thread. */
    fun b(error: Exception) {
        mainHandler.post(DeferredAction(22, this, error))
    }
}
