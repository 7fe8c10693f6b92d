// Stand-in for Flutter's BinaryMessenger: it keeps each channel's handler and passes calls between the app and the Dart side.
package io.flutter.plugin.common

/**
 * Passes decoded calls, not ByteBuffer messages as Flutter's interface does.
 */
class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** The Dart side's listener for calls that the app invokes on a channel. */
    var dartListener: ((channel: String, call: MethodCall) -> Unit)? = null

    fun setHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Delivers a call from the Dart side to the handler of [channel]. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        val handler = handlers[channel]
        if (handler == null) result.notImplemented() else handler.onMethodCall(call, result)
    }
}
