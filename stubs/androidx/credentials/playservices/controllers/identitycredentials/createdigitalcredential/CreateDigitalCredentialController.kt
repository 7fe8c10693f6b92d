// Stand-in for Jetpack's create-digital-credential controller: it hands errors to the callback that it holds.
package androidx.credentials.playservices.controllers.identitycredentials.createdigitalcredential

import credentials.CredentialCallback

class CreateDigitalCredentialController(@JvmField val callback: CredentialCallback) {
    companion object {
        @JvmStatic
        fun c(controller: CreateDigitalCredentialController?, error: i0.c_2?) {
            controller?.callback?.onError(error)
        }
    }
}
