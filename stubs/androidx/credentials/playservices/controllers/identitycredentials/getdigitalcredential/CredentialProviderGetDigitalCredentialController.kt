// Stand-in for Jetpack's get-digital-credential controller.
package androidx.credentials.playservices.controllers.identitycredentials.getdigitalcredential

import java.util.function.Consumer

object CredentialProviderGetDigitalCredentialController {
    @JvmStatic
    fun onResult(callback: Consumer<Any?>, value: Any?) = callback.accept(value)
}
