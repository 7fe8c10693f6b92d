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
        fun onResult(callback: Consumer<Any?>, value: Any?) = callback.accept(value)

        @JvmStatic
        fun onResponse(controller: CredentialProviderGetSignInIntentController?, response: GetCredentialResponse?) {
            controller?.callback?.onResult(response)
        }

        @JvmStatic
        fun onError(controller: CredentialProviderGetSignInIntentController?, error: Ref.ObjectRef<Any?>?) {
            controller?.callback?.onError(error?.element)
        }

        @JvmStatic
        fun onError(controller: CredentialProviderGetSignInIntentController?, error: GetCredentialException?) {
            controller?.callback?.onError(error)
        }

        @JvmStatic
        fun onResponse(controller: CredentialProviderGetSignInIntentController?, response: SignInIntentResponse?) {
            controller?.callback?.onResult(response)
        }
    }
}
