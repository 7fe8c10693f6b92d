/*
 * Clears the stored user ID on each run; run does not look at kind.
 */
package runnables

import appevents.UserIdStore

/** Kind 3, the only one used, clears the stored user ID. */
class TaskRunnable(@JvmField val kind: Int) : Runnable {
    override fun run() {
        UserIdStore.userId = null
    }
}
