// Stand-in for Jetpack's create-password-credential controller.
package androidx.credentials.playservices.controllers.identitycredentials.createpasswordcredential

import credentials.CreateCredentialException
import credentials.CredentialCallback

class CreatePasswordCredentialController(@JvmField val callback: CredentialCallback) {
    companion object {
        @JvmStatic
        fun onError(controller: CreatePasswordCredentialController?, error: CreateCredentialException?) {
            controller?.callback?.onError(error)
        }
    }
}
