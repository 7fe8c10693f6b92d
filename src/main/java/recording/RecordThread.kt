/*
 * Runs a recording on its own thread, controlled from other threads through shared flags. start
 * hands the thread's runnable a latch and blocks until that latch is counted down. stop clears
 * running and joins the thread, and finish frees the recorder and encoder and always reports STOP.
 */
package recording

import androidx.credentials.playservices.controllers.identityauth.beginsignin.DeferredAction
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean

/** Records [config] on its own thread and reports its states to [listener]. */
class RecordThread(@JvmField val config: RecordConfig, @JvmField val listener: RecorderListener) {
    /** Set while paused; the record loop then waits on [resumeSignal]. */
    @JvmField
    val paused = AtomicBoolean()

    /**
     * Starts with no permits, so a wait blocks until resume or stop releases one.
     */
    @JvmField
    val resumeSignal = Semaphore(0)

    /** The thread that records, once started. */
    @JvmField
    @Volatile
    var thread: Thread? = null

    @JvmField
    @Volatile
    var recorder: PcmRecorder? = null

    private val running = AtomicBoolean(true)

    /** Starts recording and waits until it has started or failed. */
    fun start() {
        val started = CountDownLatch(1)
        thread = Thread(DeferredAction(15, this, started)).apply { start() }
        started.await()
    }

    fun pause() {
        paused.set(true)
    }

    fun resume() {
        paused.set(false)
        resumeSignal.release()
        reportRecording()
    }

    fun stop() {
        running.set(false)
        // The permit wakes a loop that is waiting while paused, so it sees running is false and
        // the join can return.
        resumeSignal.release()
        thread?.join()
    }

    /** Whether recording goes on. */
    fun isRecording() = running.get()

    fun reportRecording() = listener.stateHandler.sendState(RecordState.RECORD)

    /** Releases what recording used and reports the stop. */
    fun finish(recorder: PcmRecorder?, encoder: WavEncoder?) {
        try {
            try {
                recorder?.release()
            } finally {
                // Runs even if the recorder's release throws. If both throw, the encoder's
                // exception is the one that reaches onError, which is posted before STOP.
                encoder?.release()
            }
        } catch (e: Exception) {
            listener.onError(e)
        }
        listener.stateHandler.sendState(RecordState.STOP)
    }
}
