/*
 * Runs CredentialErrorRunnable for each of the kinds 0 to 3, each holding its own error in a Ref,
 * and checks that every run passes that error to onError in kind order, while any call to onResult
 * fails the test.
 */
package androidx.credentials.playservices

import credentials.CredentialCallback
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CredentialErrorRunnableTest {
    @Test
    fun eachKindDeliversTheHeldErrorToTheCallback() {
        val errors = ArrayList<Any?>()
        val callback = object : CredentialCallback {
            override fun onResult(result: Any?) = throw AssertionError(result)
            override fun onError(error: Any?) { errors.add(error) }
        }
        for (kind in 0..3) CredentialErrorRunnable(callback, Ref.ObjectRef<Any?>().apply { element = "error $kind" }, kind).run()
        assertEquals((0..3).map { "error $it" }, errors)
    }
}
