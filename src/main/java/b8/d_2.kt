package b8

/** A recorder state; Dart receives [l]. */
enum class d_2(@JvmField val l: Int) { PAUSE(0), RECORD(1), STOP(2) }
