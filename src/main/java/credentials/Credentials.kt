package credentials

/** A failed credential creation. */
class CreateCredentialException(message: String?) : Exception(message)

/** A failed credential retrieval. */
class GetCredentialException(message: String?) : Exception(message)

/** A public-key credential request, with the callback that receives its response. */
class PublicKeyCredentialRequest(@JvmField val callback: CredentialCallback)
