/*
 * Pairs a value with an int kind; get returns value unchanged.
 */
package helpers

/** Holds a value under a kind tag. */
class TaggedHolder(@JvmField val kind: Int, @JvmField val value: Any?) {
    fun get(): Any? = value
}
