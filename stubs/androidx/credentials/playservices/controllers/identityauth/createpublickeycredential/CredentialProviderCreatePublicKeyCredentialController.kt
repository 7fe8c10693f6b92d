// Stand-in for Jetpack's create-public-key-credential controller: it hands errors to the callback that it holds.
package androidx.credentials.playservices.controllers.identityauth.createpublickeycredential

import credentials.CredentialCallback

class CredentialProviderCreatePublicKeyCredentialController(@JvmField val callback: CredentialCallback) {
    companion object {
        @JvmStatic
        fun h(controller: CredentialProviderCreatePublicKeyCredentialController?, error: i0.c_2?) {
            controller?.callback?.onError(error)
        }
    }
}
