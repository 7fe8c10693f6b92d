/*
 * fail always throws IllegalStateException, and its Nothing type lets callers use it in
 * expressions.
 */
package errors

object Failures {
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalStateException(message)
}
