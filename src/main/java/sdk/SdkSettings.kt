/*
 * Keeps SDK switches as process-wide fields of one object. They are changed through small static
 * setters so that Java callers can use them directly.
 */
package sdk

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean

/** The Meta SDK's settings, kept in memory. */
object SdkSettings {
    @JvmField
    var fullyInitialized = false

    @JvmField
    val initialized = AtomicBoolean()

    @JvmField
    var autoInitEnabled = false

    @JvmField
    var autoLogAppEventsEnabled = false

    @JvmField
    var dataProcessingOptions = emptyArray<String>()

    /** A setting: the Graph API endpoint that app events are posted to. */
    @JvmField
    var graphEndpoint = "https://graph.facebook.com"

    /** The application context, kept once the app has been activated. */
    @JvmField
    @Volatile
    var applicationContext: Context? = null

    @JvmStatic
    fun fullyInitialize() {
        // Sets only initialized; fullyInitialized is a separate flag that this call leaves
        // unchanged.
        initialized.set(true)
    }

    @JvmStatic
    fun setAutoInitEnabled(enabled: Boolean) {
        autoInitEnabled = enabled
    }

    @JvmStatic
    fun setAutoLogAppEventsEnabled(enabled: Boolean) {
        autoLogAppEventsEnabled = enabled
    }

    @JvmStatic
    fun setDataProcessingOptions(options: Array<String>) {
        // Stores the caller's array itself, so later changes to that array show through.
        dataProcessingOptions = options
    }
}
