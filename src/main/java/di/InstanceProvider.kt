/*
 * Supplies an instance on demand, such as the package name that EventStore holds.
 */
package di

fun interface InstanceProvider {
    fun get(): Any
}
