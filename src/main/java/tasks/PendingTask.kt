/*
 * Holds a result or an exception that is written once, under the task's lock.
 */
package tasks

/** The outcome of an asynchronous operation, set once through its [CompletionSource]. */
class PendingTask {
    @Volatile
    var isComplete = false
        private set
    var result: Any? = null
        private set
    var exception: Exception? = null
        private set

    internal fun complete(value: Any?, error: Exception?) {
        synchronized(this) {
            check(!isComplete) { "Task is already complete" }
            result = value
            exception = error
            // Set last and volatile, so a thread that reads true also sees result and exception.
            isComplete = true
        }
    }
}
