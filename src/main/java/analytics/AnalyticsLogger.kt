/*
 * Writes tagged Android log lines: each Level fixes a tag and priority, and logMessage appends a
 * colon and the comma-separated arguments to the message.
 */
package analytics

import android.util.Log

class AnalyticsLogger(tag: String) {
    @JvmField
    val warning = Level(tag, Log.WARN)

    class Level(private val tag: String, private val priority: Int) {
        fun logMessage(message: String, vararg args: Any?) {
            Log.println(priority, tag, message + ": " + args.joinToString())
        }

        // The message is logged with first, then second; for example, two null arguments give
        // "message: null, null".
        fun logArgs(first: Any?, second: Any?, message: String) = logMessage(message, first, second)
    }

    companion object {
        /** Marks a value as safe to log; this logger logs every value in full. */
        @JvmStatic
        fun loggable(value: String): Any = value
    }
}
