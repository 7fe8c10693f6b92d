/*
 * Completes its PendingTask through complete, so a second call of either setter throws
 * IllegalStateException.
 */
package tasks

/** Completes its [task] once, with a value ([setResult]) or an exception ([setException]). */
class CompletionSource {
    @JvmField
    val task = PendingTask()

    fun setResult(value: Any?) = task.complete(value, null)

    fun setException(error: Exception) = task.complete(null, error)
}
