/*
 * Abstracts the time source; WallClock returns wall-clock milliseconds from
 * System.currentTimeMillis.
 */
package clock

fun interface Clock {
    fun getTime(): Long
}

class WallClock : Clock {
    override fun getTime() = System.currentTimeMillis()
}
