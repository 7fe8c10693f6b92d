// Stand-in for Jetpack's create-public-key-credential controller.
package androidx.credentials.playservices.controllers.identitycredentials.createpublickeycredential

import credentials.CreateCredentialException
import credentials.CreateCredentialResponse
import credentials.CredentialCallback
import credentials.PublicKeyCredentialRequest

class CreatePublicKeyCredentialController(@JvmField val callback: CredentialCallback) {
    companion object {
        @JvmStatic
        fun onResponse(request: PublicKeyCredentialRequest?, response: CreateCredentialResponse?) {
            request?.callback?.onResult(response)
        }

        @JvmStatic
        fun onError(controller: CreatePublicKeyCredentialController?, error: CreateCredentialException?) {
            controller?.callback?.onError(error)
        }
    }
}
