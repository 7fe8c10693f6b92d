/*
 * Holds the process-wide user ID; initStore only sets the initialized flag and leaves userId
 * untouched.
 */
package appevents

/** The user ID that app events carry, kept in memory. */
object UserIdStore {
    @JvmField
    @Volatile
    var initialized = false

    @JvmField
    @Volatile
    var userId: String? = null

    @JvmStatic
    fun initStore() {
        initialized = true
    }
}
