package tasks

/** Completes its [task] once, with a value ([b]) or an exception ([a]). */
class CompletionSource {
    @JvmField
    val task = PendingTask()

    fun b(value: Any?) = task.complete(value, null)

    fun a(error: Exception) = task.complete(null, error)
}
