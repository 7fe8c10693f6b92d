/*
 * Checks that CredentialErrorProducer only schedules delivery. The executor stores runnables
 * without running them, and the callback throws if it is ever called.
 */
package androidx.credentials.playservices

import credentials.CredentialCallback
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CredentialErrorProducerTest {
    @Test
    fun eachKindSchedulesTheErrorDeliveryOnTheExecutor() {
        val scheduled = ArrayList<Runnable>()
        val callback = object : CredentialCallback {
            override fun onResult(result: Any?) = throw AssertionError(result)
            override fun onError(error: Any?) = throw AssertionError(error)
        }
        for (kind in 0..2) {
            val error = Ref.ObjectRef<Any?>()
            CredentialErrorProducer({ scheduled.add(it) }, callback, error, kind).invoke()
            // single fails unless exactly one runnable was scheduled. The cast requires a
            // CredentialErrorRunnable carrying the same kind, callback and Ref.
            val delivery = scheduled.single() as CredentialErrorRunnable
            assertEquals(listOf(kind, callback, error), listOf(delivery.kind, delivery.callback, delivery.error))
            scheduled.clear()
        }
    }
}
