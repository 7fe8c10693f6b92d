/*
 * Holds the shared app-events executor, which stays null until AppEventsBridge.initExecutor
 * creates it once.
 */
package appevents

import java.util.concurrent.ScheduledExecutorService

object AppEventsSupport {
    /** The app-events executor, made by AppEventsBridge.initExecutor. */
    @JvmField
    @Volatile
    var executor: ScheduledExecutorService? = null

    @JvmStatic
    fun getExecutor(): ScheduledExecutorService? = executor
}
