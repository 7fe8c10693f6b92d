/*
 * A Runnable that carries a callback and an error holder and, when run, hands both to the onError
 * of the handler that kind picks; run returns Unit, so anything that handler returns is dropped.
 */
package androidx.credentials.playservices

import androidx.credentials.playservices.controllers.blockstore.createrestorecredential.CredentialProviderCreateRestoreCredentialController
import androidx.credentials.playservices.controllers.blockstore.getrestorecredential.CredentialProviderGetRestoreCredentialController
import androidx.credentials.playservices.controllers.identitycredentials.signalcredentialstate.SignalCredentialStateController
import credentials.CredentialCallback
import kotlin.jvm.internal.Ref

/**
 * [kind] selects which handler receives [callback] and [error] when this runs. Values 0 to 2 are
 * listed below, and any other value goes to SignalCredentialStateController.
 */
class CredentialErrorRunnable(
    @JvmField val callback: CredentialCallback,
    @JvmField val error: Ref.ObjectRef<Any?>,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            // Kind 0 goes to CredentialProviderPlayServicesImpl.
            0 -> CredentialProviderPlayServicesImpl.onError(
                callback,
                error
            )

            // Kind 1 goes to the create-restore-credential controller.
            1 -> CredentialProviderCreateRestoreCredentialController.onError(callback, error)
            // Kind 2 goes to the get-restore-credential controller; negative kinds, like values
            // above 2, reach the else branch.
            2 -> CredentialProviderGetRestoreCredentialController.onError(callback, error)

            else -> SignalCredentialStateController.onError(callback, error)
        }
    }
}
