// Plain stand-in: nothing in the code shows what j does with its arguments, so it only keeps the last ones that it is given.
package c3

object a_2 {
    /**
     * Volatile so that any thread sees the latest call; values is kept as passed, not copied.
     */
    @JvmField
    @Volatile
    var lastCall: Triple<String?, String, FloatArray>? = null

    @JvmStatic
    fun j(first: String?, second: String, values: FloatArray) {
        lastCall = Triple(first, second, values)
    }
}
