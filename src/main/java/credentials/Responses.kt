package credentials

/** A credential retrieval's response. */
class GetCredentialResponse(@JvmField val credential: Any?)

/** A credential creation's response. */
class CreateCredentialResponse(@JvmField val data: Any?)

/** A sign-in intent's response. */
class SignInIntentResponse(@JvmField val data: Any?)
