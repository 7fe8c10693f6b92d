// Stand-in for Jetpack's begin-sign-in controller: it hands results and errors to the callback that it holds.
package androidx.credentials.playservices.controllers.identityauth.beginsignin

import credentials.CredentialCallback
import kotlin.jvm.internal.Ref

class CredentialProviderBeginSignInController(@JvmField val callback: CredentialCallback) {
    companion object {
        @JvmStatic
        fun r(callback: a_2, value: Any?) = callback.invoke(value)

        @JvmStatic
        fun l(controller: CredentialProviderBeginSignInController?, response: j0.j_2?) {
            controller?.callback?.onResult(response)
        }

        @JvmStatic
        fun f(controller: CredentialProviderBeginSignInController?, error: i0.x_2?) {
            controller?.callback?.onError(error)
        }

        @JvmStatic
        fun m(controller: CredentialProviderBeginSignInController?, error: Ref.ObjectRef<Any?>?) {
            controller?.callback?.onError(error?.element)
        }
    }
}

/** Stand-in for a Jetpack lambda that receives a Play services result. */
fun interface a_2 {
    fun invoke(value: Any?)
}
