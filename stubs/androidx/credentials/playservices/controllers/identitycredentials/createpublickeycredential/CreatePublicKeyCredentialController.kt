// Stand-in for Jetpack's create-public-key-credential controller: it hands results and errors to the callbacks that it is given.
package androidx.credentials.playservices.controllers.identitycredentials.createpublickeycredential

import credentials.CredentialCallback

class CreatePublicKeyCredentialController(@JvmField val callback: CredentialCallback) {
    companion object {
        @JvmStatic
        fun f(request: i0.m_2?, response: j0.d_2?) {
            request?.callback?.onResult(response)
        }

        @JvmStatic
        fun e(controller: CreatePublicKeyCredentialController?, error: i0.c_2?) {
            controller?.callback?.onError(error)
        }
    }
}
