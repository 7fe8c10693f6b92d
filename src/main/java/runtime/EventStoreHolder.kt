/*
 * Keeps a reference to one EventStore in a public field.
 */
package runtime

import persistence.EventStore

class EventStoreHolder(@JvmField val eventStore: EventStore)
