/*
 * Describes where a batch of events goes and declares the upload hook, which receives the context,
 * an attempt number and a force flag.
 */
package scheduling

/** A transport context: the backend that its events go to, their priority and the backend's extras. */
class EventContext(@JvmField val backendName: String, @JvmField val priority: Int, @JvmField val extras: ByteArray?)

/** Uploads a context's events; the transport runtime hands it in. */
fun interface EventUploader {
    fun upload(context: EventContext, attempt: Int, force: Boolean)
}
