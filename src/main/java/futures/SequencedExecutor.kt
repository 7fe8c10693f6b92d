/*
 * An executor that drops work once its state is CANCELLED; trySetCancelled succeeds only from
 * NOT_RUN, not from STARTED or CANCELLED.
 */
package futures

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

enum class RunState { NOT_RUN, CANCELLED, STARTED }

/** Runs a sequenced step on [delegate], unless the step was cancelled before it could start. */
class SequencedExecutor(initial: RunState) : AtomicReference<RunState>(initial), Executor {
    @JvmField
    var delegate: Executor? = null

    @JvmField
    var sequencer: Any? = null

    override fun execute(task: Runnable) {
        if (get() == RunState.CANCELLED) {
            // A cancelled run drops the task and releases both references.
            delegate = null
            sequencer = null
            return
        }
        // delegate must be set before execute is called in any state other than CANCELLED.
        delegate!!.execute(task)
    }

    fun trySetCancelled() = compareAndSet(RunState.NOT_RUN, RunState.CANCELLED)
}
