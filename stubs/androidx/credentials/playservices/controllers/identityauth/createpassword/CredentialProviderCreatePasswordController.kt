// Stand-in for Jetpack's create-password controller: it hands errors to the callback that it holds.
package androidx.credentials.playservices.controllers.identityauth.createpassword

import credentials.CredentialCallback

class CredentialProviderCreatePasswordController(@JvmField val callback: CredentialCallback) {
    companion object {
        @JvmStatic
        fun f(controller: CredentialProviderCreatePasswordController?, error: i0.c_2?) {
            controller?.callback?.onError(error)
        }
    }
}
