// Stand-in for Jetpack's create-digital-credential controller.
package androidx.credentials.playservices.controllers.identitycredentials.createdigitalcredential

import credentials.CreateCredentialException
import credentials.CredentialCallback

class CreateDigitalCredentialController(@JvmField val callback: CredentialCallback) {
    companion object {
        @JvmStatic
        fun onError(controller: CreateDigitalCredentialController?, error: CreateCredentialException?) {
            controller?.callback?.onError(error)
        }
    }
}
