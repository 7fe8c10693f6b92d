/*
 * Wraps one non-null object of any type in a public field.
 */
package providers

class InstanceHolder(@JvmField val instance: Any)
