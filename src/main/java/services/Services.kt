/*
 * Offers a null check that throws NullPointerException, and a hook that reports a minimum APK
 * version.
 */
package services

object Ensure {
    @JvmStatic
    fun <T> notNull(value: T?): T = value ?: throw NullPointerException("null reference")
}

/** A Play services API client; the host hands it in. */
fun interface ServiceClient {
    fun minApkVersion(): Int
}
