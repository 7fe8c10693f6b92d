package j0

/** A credential retrieval's response. */
class j_2(@JvmField val credential: Any?)

/** A credential creation's response. */
class d_2(@JvmField val data: Any?)

/** A sign-in intent's response. */
class k_2(@JvmField val data: Any?)
