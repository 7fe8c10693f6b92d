package l7

/** The app events' flush behaviour: 1 flushes automatically, 2 only when asked. */
object a_2 {
    @JvmField
    @Volatile
    var flushBehavior = 1

    @JvmStatic
    fun e() = flushBehavior
}
