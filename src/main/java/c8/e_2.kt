package c8

import androidx.credentials.playservices.controllers.identityauth.beginsignin.DeferredAction
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicBoolean
import recording.RecordConfig
import recording.RecorderListener

/** Records [a] on its own thread and reports its states to [b]. */
class e_2(@JvmField val a: RecordConfig, @JvmField val b: RecorderListener) {
    /** Set while paused; the record loop then waits on [e]. */
    @JvmField
    val d = AtomicBoolean()

    @JvmField
    val e = Semaphore(0)

    /** The thread that records, once started. */
    @JvmField
    @Volatile
    var g: Thread? = null

    @JvmField
    @Volatile
    var h: d_2? = null

    private val running = AtomicBoolean(true)

    /** Starts recording and waits until it has started or failed. */
    fun start() {
        val started = CountDownLatch(1)
        g = Thread(DeferredAction(15, this, started)).apply { start() }
        started.await()
    }

    fun pause() {
        d.set(true)
    }

    fun resume() {
        d.set(false)
        e.release()
        b()
    }

    fun stop() {
        running.set(false)
        e.release()
        g?.join()
    }

    /** Whether recording goes on. */
    fun a() = running.get()

    fun b() = b.a.a(b8.d_2.RECORD)

    /** Releases what recording used and reports the stop. */
    fun c(recorder: d_2?, encoder: z7.a_2?) {
        try {
            try {
                recorder?.release()
            } finally {
                encoder?.release()
            }
        } catch (e: Exception) {
            b.f(e)
        }
        b.a.a(b8.d_2.STOP)
    }
}
