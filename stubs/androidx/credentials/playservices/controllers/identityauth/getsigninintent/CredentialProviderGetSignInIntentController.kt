// Stand-in for Jetpack's get-sign-in-intent controller: it hands results and errors to the callback that it holds.
package androidx.credentials.playservices.controllers.identityauth.getsigninintent

import credentials.CredentialCallback
import java.util.function.Consumer
import kotlin.jvm.internal.Ref

class CredentialProviderGetSignInIntentController(@JvmField val callback: CredentialCallback) {
    companion object {
        @JvmStatic
        fun m(callback: Consumer<Any?>, value: Any?) = callback.accept(value)

        @JvmStatic
        fun q(controller: CredentialProviderGetSignInIntentController?, response: j0.j_2?) {
            controller?.callback?.onResult(response)
        }

        @JvmStatic
        fun o(controller: CredentialProviderGetSignInIntentController?, error: Ref.ObjectRef<Any?>?) {
            controller?.callback?.onError(error?.element)
        }

        @JvmStatic
        fun u(controller: CredentialProviderGetSignInIntentController?, error: i0.x_2?) {
            controller?.callback?.onError(error)
        }

        @JvmStatic
        fun h(controller: CredentialProviderGetSignInIntentController?, response: j0.k_2?) {
            controller?.callback?.onResult(response)
        }
    }
}
