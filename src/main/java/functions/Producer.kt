/*
 * A zero-argument supplier that can be called with call syntax through the invoke operator.
 */
package functions

fun interface Producer {
    operator fun invoke(): Any?
}
