/*
 * Logs under tags prefixed with TRuntime, so tag("Uploader") gives TRuntime.Uploader. Each call
 * checks Log.isLoggable first, so disabled levels skip the formatting.
 */
package support

import android.util.Log

object TransportLog {
    @JvmStatic
    fun tag(name: String) = "TRuntime.$name"

    @JvmStatic
    fun error(name: String, message: String, e: Throwable) {
        val tag = tag(name)
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message, e)
        }
    }

    @JvmStatic
    fun debug(name: String, format: String, arg: Any?) {
        val tag = tag(name)
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, String.format(format, arg))
        }
    }
}
