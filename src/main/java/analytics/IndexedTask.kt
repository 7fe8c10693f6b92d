/*
 * A Clock whose getTime is SystemClock.elapsedRealtime, milliseconds since boot including sleep.
 */
package analytics

import android.os.SystemClock
import clock.Clock

/** Kind 29, the only one used, is the monotonic clock. */
class IndexedTask(@JvmField val kind: Int) : Clock {
    override fun getTime() = SystemClock.elapsedRealtime()
}
