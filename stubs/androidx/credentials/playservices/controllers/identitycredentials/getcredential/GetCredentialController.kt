// Stand-in for Jetpack's get-credential controller: it hands Play services results to the lambdas that it is given.
package androidx.credentials.playservices.controllers.identitycredentials.getcredential

object GetCredentialController {
    @JvmStatic
    fun e(callback: a_2, value: Any?) = callback.invoke(value)
}

/** Stand-in for a Jetpack lambda that receives a Play services result. */
fun interface a_2 {
    fun invoke(value: Any?)
}
