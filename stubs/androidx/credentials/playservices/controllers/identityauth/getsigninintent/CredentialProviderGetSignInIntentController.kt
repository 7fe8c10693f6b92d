// Stand-in for Jetpack's get-sign-in-intent controller.
package androidx.credentials.playservices.controllers.identityauth.getsigninintent

import credentials.CredentialCallback
import credentials.GetCredentialException
import credentials.GetCredentialResponse
import credentials.SignInIntentResponse
import java.util.function.Consumer
import kotlin.jvm.internal.Ref

class CredentialProviderGetSignInIntentController(@JvmField val callback: CredentialCallback) {
    companion object {
        @JvmStatic
        fun m(callback: Consumer<Any?>, value: Any?) = callback.accept(value)

        @JvmStatic
        fun q(controller: CredentialProviderGetSignInIntentController?, response: GetCredentialResponse?) {
            controller?.callback?.onResult(response)
        }

        @JvmStatic
        fun o(controller: CredentialProviderGetSignInIntentController?, error: Ref.ObjectRef<Any?>?) {
            controller?.callback?.onError(error?.element)
        }

        @JvmStatic
        fun u(controller: CredentialProviderGetSignInIntentController?, error: GetCredentialException?) {
            controller?.callback?.onError(error)
        }

        @JvmStatic
        fun h(controller: CredentialProviderGetSignInIntentController?, response: SignInIntentResponse?) {
            controller?.callback?.onResult(response)
        }
    }
}
