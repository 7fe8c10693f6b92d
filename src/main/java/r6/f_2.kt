package r6

/** A Firebase app, known by its name. */
class f_2(@JvmField val name: String)
