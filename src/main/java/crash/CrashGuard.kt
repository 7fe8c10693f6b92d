/*
 * Keeps a synchronized set of the classes that have thrown and logs every report; a class reported
 * twice stays one entry but is logged twice.
 */
package crash

import android.util.Log
import java.util.Collections

/** Records the classes that have thrown, so that their work is skipped from then on. */
object CrashGuard {
    @JvmField
    val crashingClasses: MutableSet<Class<*>> = Collections.synchronizedSet(HashSet())

    @JvmStatic
    fun handleThrowable(owner: Class<*>, throwable: Throwable) {
        crashingClasses.add(owner)
        Log.e("CrashGuard", "Disabled " + owner.name + " after it threw", throwable)
    }
}
