// Stand-in for Jetpack's get-restore-credential controller.
package androidx.credentials.playservices.controllers.blockstore.getrestorecredential

import androidx.credentials.playservices.CredentialErrorRunnable
import credentials.CredentialCallback
import java.util.concurrent.Executor
import java.util.function.Consumer
import kotlin.jvm.internal.Ref

object CredentialProviderGetRestoreCredentialController {
    @JvmStatic
    fun onError(callback: CredentialCallback, error: Ref.ObjectRef<Any?>) = callback.onError(error.element)

    @JvmStatic
    fun postError(executor: Executor, callback: CredentialCallback, error: Ref.ObjectRef<Any?>) = executor.execute(CredentialErrorRunnable(callback, error, 2))

    @JvmStatic
    fun onResult(callback: Consumer<Any?>, value: Any?) = callback.accept(value)
}
