/*
 * Checks that the Play services package is installed and new enough.
 */
package availability

import android.content.Context
import android.content.pm.PackageManager

/** Compares the installed Play services' version with a client's minimum. */
class AvailabilityChecker {
    fun check(context: Context, minVersion: Int): Int {
        val info = try {
            context.packageManager.getPackageInfo("com.google.android.gms", 0)
        } catch (e: PackageManager.NameNotFoundException) {
            // An absent package gives SERVICE_MISSING (1) before any version check.
            return SERVICE_MISSING
        }
        // An equal version counts as new enough: with a minimum of 100, version 100 gives 0 and
        // version 99 gives 2.
        @Suppress("DEPRECATION")
        return if (info.versionCode >= minVersion) SUCCESS else SERVICE_VERSION_UPDATE_REQUIRED
    }

    companion object {
        const val SUCCESS = 0
        const val SERVICE_MISSING = 1
        const val SERVICE_VERSION_UPDATE_REQUIRED = 2

        @JvmField
        val INSTANCE = AvailabilityChecker()
    }
}
