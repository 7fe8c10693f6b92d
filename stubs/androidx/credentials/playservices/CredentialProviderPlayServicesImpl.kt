// Stand-in for Jetpack's Play services credential provider.
package androidx.credentials.playservices

import credentials.CredentialCallback
import java.util.concurrent.Executor
import java.util.function.Consumer
import kotlin.jvm.internal.Ref

/**
 * Has none of AndroidX's provider methods, such as onGetCredential.
 */
object CredentialProviderPlayServicesImpl {
    @JvmStatic
    fun onError(callback: CredentialCallback, error: Ref.ObjectRef<Any?>) = callback.onError(error.element)

    @JvmStatic
    fun postError(executor: Executor, callback: CredentialCallback, error: Ref.ObjectRef<Any?>) =
        executor.execute(CredentialErrorRunnable(callback, error, 0))

    @JvmStatic
    fun onResult(callback: Consumer<Any?>, value: Any?) = callback.accept(value)
}
