// Stand-in for Jetpack's get-digital-credential controller: it hands Play services results to the lambdas that it is given.
package androidx.credentials.playservices.controllers.identitycredentials.getdigitalcredential

import androidx.credentials.playservices.controllers.identityauth.beginsignin.a_2

object CredentialProviderGetDigitalCredentialController {
    @JvmStatic
    fun g(callback: a_2, value: Any?) = callback.invoke(value)
}
