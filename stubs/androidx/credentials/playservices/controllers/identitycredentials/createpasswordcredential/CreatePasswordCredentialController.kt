// Stand-in for Jetpack's create-password-credential controller: it hands errors to the callback that it holds.
package androidx.credentials.playservices.controllers.identitycredentials.createpasswordcredential

import credentials.CredentialCallback

class CreatePasswordCredentialController(@JvmField val callback: CredentialCallback) {
    companion object {
        @JvmStatic
        fun i(controller: CreatePasswordCredentialController?, error: i0.c_2?) {
            controller?.callback?.onError(error)
        }
    }
}
