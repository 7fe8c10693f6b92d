/*
 * Builds future helpers on Guava: InterruptibleStep starts an AsyncStep and makes its TaskFuture
 * follow the future that the step returns. The other objects give a ready-made cancelled future, a
 * completed future, a view that doesn't pass cancellation on, and an executor that runs tasks on
 * the calling thread.
 */
package futures

import com.google.common.util.concurrent.AbstractFuture
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import java.util.concurrent.Executor

/** A step that starts asynchronous work and returns its future. */
fun interface AsyncStep {
    fun call(): ListenableFuture<*>
}

/** A future that is already cancelled. */
class CancelledFuture : AbstractFuture<Any?>() {
    init {
        // Cancelled in the constructor, so every instance is already done when created.
        cancel(false)
    }

    companion object {
        @JvmField
        val INSTANCE: CancelledFuture? = CancelledFuture()
    }
}

object CompletedFuture {
    @JvmField
    val EMPTY: ListenableFuture<Any?> = Futures.immediateFuture(null)
}

object FutureOps {
    /** A view of [future] whose cancellation doesn't cancel [future] itself. */
    @JvmStatic
    fun <V> wrap(future: ListenableFuture<V>): ListenableFuture<V> = Futures.nonCancellationPropagating(future)
}

object InlineExecutor {
    @JvmField
    val INSTANCE: Executor = MoreExecutors.directExecutor()
}

/** A future that its owner completes, directly or from another future. */
open class Settable : AbstractFuture<Any?>() {
    /**
     * Widens AbstractFuture's protected setters to public, so that owners outside the class can
     * complete it.
     */
    public override fun setFuture(future: ListenableFuture<out Any?>): Boolean = super.setFuture(future)

    public override fun setException(throwable: Throwable): Boolean = super.setException(throwable)
}

/** A future that completes with the result of the [task] that it runs. */
class TaskFuture : Settable(), Runnable {
    @JvmField
    var task: InterruptibleStep? = null

    override fun run() {
        task?.run()
    }
}

/** Starts [step] once for [future] and completes [future] with the step's result. */
class InterruptibleStep(private val future: TaskFuture, private val step: AsyncStep) : Runnable {
    override fun run() {
        // A future that is already done, for example because it was cancelled, never starts the
        // step.
        if (future.isDone) {
            return
        }
        try {
            // setFuture makes this future follow the step's future; if call throws, the exception
            // completes this future instead.
            future.setFuture(step.call())
        } catch (e: Exception) {
            future.setException(e)
        }
    }

    override fun toString() = step.toString()
}
