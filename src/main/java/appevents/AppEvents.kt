/*
 * Holds queued events per app id: get makes an empty list on first use, addEvent appends to it,
 * and drain returns copies of the non-empty lists and clears everything.
 */
package appevents

import org.json.JSONObject

/** The app id that events are logged for. */
data class AppId(@JvmField val applicationId: String)

/** An app event. */
class AppEvent(@JvmField val name: String) {
    @JvmField
    val logTime = System.currentTimeMillis() / 1000

    fun toJson(): JSONObject = JSONObject().put("_eventName", name).put("_logTime", logTime)
}

/** The queued events of each app id. */
class EventCollection {
    private val states = HashMap<AppId, SessionEvents>()

    /** The events of [appId], or null without an app id. */
    fun get(appId: AppId?): SessionEvents? = if (appId == null) null else states.getOrPut(appId) { SessionEvents() }

    /** The number of queued events. */
    fun eventCount() = states.values.sumOf { it.events.size }

    /** Takes every queued event out, by app id. */
    fun drain(): Map<AppId, List<AppEvent>> {
        // toList copies each list, so the clear below can't empty the result, and lists that are
        // still empty are dropped.
        val drained = states.mapValues { it.value.events.toList() }.filterValues { it.isNotEmpty() }
        states.clear()
        return drained
    }

    class SessionEvents {
        @JvmField
        val events = ArrayList<AppEvent>()

        fun addEvent(event: AppEvent) {
            events.add(event)
        }
    }
}
