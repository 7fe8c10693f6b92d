// Stand-in for a Runnable merged into the WebView plug-in; kind 2, the only one used, cleans up after a sequenced step.
package io.flutter.plugins.webviewflutter

import com.google.common.util.concurrent.ListenableFuture
import futures.SequencedExecutor
import futures.Settable
import futures.TaskFuture

class SequenceCleanup(
    private val taskFuture: TaskFuture,
    private val newFuture: Settable,
    private val previousFuture: ListenableFuture<*>,
    private val outputFuture: ListenableFuture<*>,
    private val taskExecutor: SequencedExecutor,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        if (taskFuture.isDone) {
            // The next step waits only for the previous one, which has finished by now.
            newFuture.setFuture(previousFuture)
        } else if (outputFuture.isCancelled && taskExecutor.trySetCancelled()) {
            // The step can no longer run, so the next one may follow the previous step directly.
            taskFuture.cancel(false)
        }
    }
}
