// Stand-in for Jetpack's create-restore-credential controller.
package androidx.credentials.playservices.controllers.blockstore.createrestorecredential

import androidx.credentials.playservices.CredentialErrorRunnable
import credentials.CredentialCallback
import java.util.concurrent.Executor
import kotlin.jvm.internal.Ref

object CredentialProviderCreateRestoreCredentialController {
    @JvmStatic
    fun onError(callback: CredentialCallback, error: Ref.ObjectRef<Any?>) = callback.onError(error.element)

    @JvmStatic
    fun postError(executor: Executor, callback: CredentialCallback, error: Ref.ObjectRef<Any?>) = executor.execute(CredentialErrorRunnable(callback, error, 1))
}
