/*
 * Bundles the service's logger, app identity and a Handler on the given looper, through which work
 * is posted; checkInitialized throws IllegalStateException when a component is null.
 */
package analytics

import android.os.Handler
import android.os.Looper

/** The analytics service: its logger, its app's identity and the worker thread that it runs on. */
class AnalyticsService(@JvmField val logger: AnalyticsLogger, private val identity: Identity, looper: Looper) {
    @JvmField
    val handler = Handler(looper)

    fun identity() = identity

    class Identity(private val appId: String) {
        fun appId() = appId
    }

    companion object {
        @JvmStatic
        fun checkInitialized(component: Any?) {
            checkNotNull(component) { "Component not created" }
        }
    }
}
