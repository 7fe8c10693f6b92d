/*
 * Declares the callbacks for a finished PendingTask and for a successful result.
 */
package tasks

fun interface CompleteListener {
    fun onComplete(task: PendingTask)
}

fun interface SuccessListener {
    fun onSuccess(result: Any?)
}
