// Stand-in for Jetpack's begin-sign-in controller.
package androidx.credentials.playservices.controllers.identityauth.beginsignin

import credentials.CredentialCallback
import credentials.GetCredentialException
import credentials.GetCredentialResponse
import java.util.function.Consumer
import kotlin.jvm.internal.Ref

class CredentialProviderBeginSignInController(@JvmField val callback: CredentialCallback) {
    companion object {
        @JvmStatic
        fun onResult(callback: Consumer<Any?>, value: Any?) = callback.accept(value)

        @JvmStatic
        fun onResponse(controller: CredentialProviderBeginSignInController?, response: GetCredentialResponse?) {
            controller?.callback?.onResult(response)
        }

        @JvmStatic
        fun onError(controller: CredentialProviderBeginSignInController?, error: GetCredentialException?) {
            controller?.callback?.onError(error)
        }

        @JvmStatic
        fun onError(controller: CredentialProviderBeginSignInController?, error: Ref.ObjectRef<Any?>?) {
            controller?.callback?.onError(error?.element)
        }
    }
}
