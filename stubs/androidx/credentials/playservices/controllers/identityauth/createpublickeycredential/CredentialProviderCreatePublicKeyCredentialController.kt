// Stand-in for Jetpack's create-public-key-credential controller.
package androidx.credentials.playservices.controllers.identityauth.createpublickeycredential

import credentials.CreateCredentialException
import credentials.CredentialCallback

class CredentialProviderCreatePublicKeyCredentialController(@JvmField val callback: CredentialCallback) {
    companion object {
        @JvmStatic
        fun onError(controller: CredentialProviderCreatePublicKeyCredentialController?, error: CreateCredentialException?) {
            controller?.callback?.onError(error)
        }
    }
}
