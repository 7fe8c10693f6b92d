package m2

import org.json.JSONObject

/** The app id that events are logged for. */
data class b_2(@JvmField val applicationId: String)

/** An app event. */
class e_2(@JvmField val name: String) {
    @JvmField
    val logTime = System.currentTimeMillis() / 1000

    fun toJson(): JSONObject = JSONObject().put("_eventName", name).put("_logTime", logTime)
}

/** The app-events logger; the queue loads its companion before it flushes. */
class l_2 {
    companion object c
}

/** The queued events of each app id. */
class EventCollection {
    private val states = HashMap<b_2, SessionEvents>()

    /** The events of [appId], or null without an app id. */
    fun h(appId: b_2?): SessionEvents? = if (appId == null) null else states.getOrPut(appId) { SessionEvents() }

    /** The number of queued events. */
    fun g() = states.values.sumOf { it.events.size }

    /** Takes every queued event out, by app id. */
    fun drain(): Map<b_2, List<e_2>> {
        val drained = states.mapValues { it.value.events.toList() }.filterValues { it.isNotEmpty() }
        states.clear()
        return drained
    }

    class SessionEvents {
        @JvmField
        val events = ArrayList<e_2>()

        fun a(event: e_2) {
            events.add(event)
        }
    }
}
