package recording

/** A recorder state; Dart receives [id]. */
enum class RecordState(@JvmField val id: Int) { PAUSE(0), RECORD(1), STOP(2) }
