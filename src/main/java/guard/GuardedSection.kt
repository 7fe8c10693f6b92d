/*
 * A single-method callback whose execute returns a result of any type, possibly null.
 */
package guard

fun interface GuardedSection {
    fun execute(): Any?
}
