/*
 * Process-wide flags whose mutable value get returns unless the caller passes a non-null override,
 * as for triggerBackoffLimit.
 */
package analytics

object AnalyticsFlags {
    /** The longest retry delay, in seconds, before trigger registration stops retrying. */
    @JvmField
    val triggerBackoffLimit = Flag(8)

    class Flag(@JvmField var value: Any) {
        /** Answers [override] when one is given, else the flag's value. */
        fun get(override: Any?): Any = override ?: value
    }
}
