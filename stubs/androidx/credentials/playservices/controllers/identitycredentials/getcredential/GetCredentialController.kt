// Stand-in for Jetpack's get-credential controller: it hands Play services results to the lambdas that it is given.
package androidx.credentials.playservices.controllers.identitycredentials.getcredential

import java.util.function.Consumer

object GetCredentialController {
    @JvmStatic
    fun e(callback: Consumer<Any?>, value: Any?) = callback.accept(value)
}
