package androidx.credentials.playservices

import androidx.credentials.playservices.controllers.blockstore.createrestorecredential.CredentialProviderCreateRestoreCredentialController
import androidx.credentials.playservices.controllers.blockstore.getrestorecredential.CredentialProviderGetRestoreCredentialController
import androidx.credentials.playservices.controllers.identitycredentials.signalcredentialstate.SignalCredentialStateController
import credentials.CredentialCallback
import kotlin.jvm.internal.Ref

/**
 * l selects which handler receives the callback m and n when this runs. Values 0 to 2 are listed
 * below, and any other value goes to SignalCredentialStateController.
 */
class i_2(
    @JvmField val m: CredentialCallback,
    @JvmField val n: Ref.ObjectRef<Any?>,
    @JvmField val l: Int,
) : Runnable {
    override fun run() {
        when (l) {
            0 -> CredentialProviderPlayServicesImpl.`$r8$lambda$EfEsA0oxTYc7AqOZZSNy2cLCz_o`(
                m,
                n
            )

            1 -> CredentialProviderCreateRestoreCredentialController.f(m, n)
            2 -> CredentialProviderGetRestoreCredentialController.k(m, n)

            else -> SignalCredentialStateController.d(m, n)
        }
    }
}
