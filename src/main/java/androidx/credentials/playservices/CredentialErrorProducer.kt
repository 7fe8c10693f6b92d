/*
 * Packages an executor, a callback and an error reference so that a later invoke can route them to
 * the postError of a controller chosen by kind.
 */
package androidx.credentials.playservices

import androidx.credentials.playservices.controllers.blockstore.createrestorecredential.CredentialProviderCreateRestoreCredentialController
import androidx.credentials.playservices.controllers.blockstore.getrestorecredential.CredentialProviderGetRestoreCredentialController
import credentials.CredentialCallback
import functions.Producer
import java.util.concurrent.Executor
import kotlin.jvm.internal.Ref

/**
 * [kind] selects which handler receives [executor], [callback] and [error]. Values 0 and 1 are
 * listed below, and any other value goes to the get-restore-credential controller.
 */
class CredentialErrorProducer(
    @JvmField val executor: Executor,
    @JvmField val callback: CredentialCallback,
    @JvmField val error: Ref.ObjectRef<Any?>,
    @JvmField val kind: Int,
) : Producer {

    /**
     * invoke returns whatever the chosen postError returns; the error goes over as the Ref holder
     * itself, not a copy of its value taken at construction.
     */
    override fun invoke(): Any? = when (kind) {
        // Kind 0 routes to the Play Services provider implementation.
        0 -> CredentialProviderPlayServicesImpl.postError(
            executor,
            callback,
            error
        )

        // Kind 1 routes to the create-restore-credential controller.
        1 -> CredentialProviderCreateRestoreCredentialController.postError(executor, callback, error)
        else -> CredentialProviderGetRestoreCredentialController.postError(executor, callback, error)
    }
}
