/*
 * Holds the global flush behaviour, volatile so that every thread sees changes.
 */
package appevents

/** The app events' flush behaviour: 1 flushes automatically, 2 only when asked. */
object FlushSettings {
    @JvmField
    @Volatile
    var flushBehavior = 1

    @JvmStatic
    fun getFlushBehavior() = flushBehavior
}
