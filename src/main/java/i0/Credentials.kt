package i0

import credentials.CredentialCallback

/** A failed credential creation. */
class c_2(message: String?) : Exception(message)

/** A failed credential retrieval. */
class x_2(message: String?) : Exception(message)

/** A public-key credential request, with the callback that receives its response. */
class m_2(@JvmField val callback: CredentialCallback)
