// Stand-in for Jetpack's signal-credential-state controller: it delivers errors to the callbacks that it is given.
package androidx.credentials.playservices.controllers.identitycredentials.signalcredentialstate

import credentials.CredentialCallback
import kotlin.jvm.internal.s_2

object SignalCredentialStateController {
    @JvmStatic
    fun d(callback: CredentialCallback, error: s_2) = callback.onError(error.element)
}
