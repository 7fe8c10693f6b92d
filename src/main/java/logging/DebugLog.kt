/*
 * Writes verbose Logcat lines under the fixed tag InstallReferrerClient.
 */
package logging

import android.util.Log

object DebugLog {
    @JvmStatic
    fun verbose(message: String) {
        Log.v("InstallReferrerClient", message)
    }
}
