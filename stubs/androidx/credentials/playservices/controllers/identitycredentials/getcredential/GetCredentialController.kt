// Stand-in for Jetpack's get-credential controller.
package androidx.credentials.playservices.controllers.identitycredentials.getcredential

import java.util.function.Consumer

object GetCredentialController {
    @JvmStatic
    fun onResult(callback: Consumer<Any?>, value: Any?) = callback.accept(value)
}
