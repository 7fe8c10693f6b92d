// Stand-in for Jetpack's signal-credential-state controller.
package androidx.credentials.playservices.controllers.identitycredentials.signalcredentialstate

import credentials.CredentialCallback
import kotlin.jvm.internal.Ref

object SignalCredentialStateController {
    @JvmStatic
    fun onError(callback: CredentialCallback, error: Ref.ObjectRef<Any?>) = callback.onError(error.element)
}
