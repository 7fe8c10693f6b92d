/*
 * Keeps user data in a concurrent map, which clear empties in one call.
 */
package userdata

import java.util.concurrent.ConcurrentHashMap

/** The user data that app events carry, kept in memory. */
object UserDataReset {
    @JvmField
    val userData = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun clear() = userData.clear()
}
