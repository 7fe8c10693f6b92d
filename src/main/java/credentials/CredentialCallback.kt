/*
 * Both methods take untyped Any? values, which receivers cast as needed.
 */
package credentials

/** Receives a credential request's result or error; the app that makes the request hands it in. */
interface CredentialCallback {
    fun onResult(result: Any?)

    fun onError(error: Any?)
}
