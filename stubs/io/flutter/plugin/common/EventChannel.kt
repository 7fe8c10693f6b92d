// Stand-in for Flutter's EventChannel; only its sink is used.
package io.flutter.plugin.common

class EventChannel {
    /**
     * Lacks Flutter's endOfStream.
     */
    interface EventSink {
        fun success(event: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    }
}
