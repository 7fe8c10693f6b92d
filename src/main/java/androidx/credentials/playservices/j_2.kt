package androidx.credentials.playservices

import androidx.credentials.playservices.controllers.blockstore.createrestorecredential.CredentialProviderCreateRestoreCredentialController
import androidx.credentials.playservices.controllers.blockstore.getrestorecredential.CredentialProviderGetRestoreCredentialController
import credentials.CredentialCallback
import functions.Producer
import java.util.concurrent.Executor
import kotlin.jvm.internal.Ref

/**
 * l selects which handler receives the executor, callback and n. Values 0 and 1 are listed below,
 * and any other value goes to the get-restore-credential controller.
 */
class j_2(
    @JvmField val m: Executor,
    @JvmField val n: CredentialCallback,
    @JvmField val o: Ref.ObjectRef<Any?>,
    @JvmField val l: Int,
) : Producer {

    override fun invoke(): Any? = when (l) {
        0 -> CredentialProviderPlayServicesImpl.`$r8$lambda$_y5WH3MEXM44F4UiflADvlnUoCA`(
            m,
            n,
            o
        )

        1 -> CredentialProviderCreateRestoreCredentialController.h(m, n, o)
        else -> CredentialProviderGetRestoreCredentialController.f(m, n, o)
    }
}
