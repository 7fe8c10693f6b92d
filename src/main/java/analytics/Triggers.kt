/*
 * Trigger requests collect in the scheduler's pending list, which callers reach through
 * pendingTriggers. registerPending must run on the handler's looper thread; it sets registering,
 * hands a copy of the list to the registrar and empties the list. RetryRunnable posts itself on
 * the same handler and first removes any earlier post, so only its latest delay applies. Running
 * it repeats registerPending.
 */
package analytics

import android.os.Looper

class TriggerRequest(@JvmField val uri: String)

/** Registers triggers with the measurement API; the host hands it in. */
fun interface TriggerRegistrar {
    fun register(triggers: List<TriggerRequest>)
}

/** Queues trigger registrations on the service's worker thread and retries failed ones. */
class TriggerScheduler(@JvmField val service: AnalyticsService, private val registrar: TriggerRegistrar) {
    @JvmField
    var registering = false

    @JvmField
    var backoffSeconds = 1

    @JvmField
    var retryTask: RetryRunnable? = null

    private val pending = ArrayList<TriggerRequest>()

    fun checkOnWorkerThread() = check(Looper.myLooper() == service.handler.looper) { "Not on the worker thread" }

    fun pendingTriggers(): MutableList<TriggerRequest> = pending

    /** Hands every pending trigger to the registrar. */
    fun registerPending() {
        checkOnWorkerThread()
        registering = true
        // The copy is taken before clearing, so the registrar still gets every trigger once
        // pending is emptied.
        val triggers = ArrayList(pending)
        pending.clear()
        registrar.register(triggers)
    }
}

/** Kind 1, the only one used, registers the scheduler's pending triggers again. */
class RetryRunnable(
    private val scheduler: TriggerScheduler,
    private val service: AnalyticsService,
    @JvmField val kind: Int,
) : Runnable {
    fun schedule(delayMillis: Long) {
        service.handler.removeCallbacks(this)
        service.handler.postDelayed(this, delayMillis)
    }

    override fun run() = scheduler.registerPending()
}
