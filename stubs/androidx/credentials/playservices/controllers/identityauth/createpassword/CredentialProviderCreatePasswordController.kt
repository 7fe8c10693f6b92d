// Stand-in for Jetpack's create-password controller.
package androidx.credentials.playservices.controllers.identityauth.createpassword

import credentials.CreateCredentialException
import credentials.CredentialCallback

class CredentialProviderCreatePasswordController(@JvmField val callback: CredentialCallback) {
    companion object {
        @JvmStatic
        fun onError(controller: CredentialProviderCreatePasswordController?, error: CreateCredentialException?) {
            controller?.callback?.onError(error)
        }
    }
}
