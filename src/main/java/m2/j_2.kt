package m2

import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import org.json.JSONArray
import org.json.JSONObject
import sdk.SdkSettings

/** The app-events queue: [a] holds the events, [b] schedules the flush [d], and [c] is the pending schedule. */
object j_2 {
    @JvmField
    val a = EventCollection()

    @JvmField
    val b: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    @JvmField
    @Volatile
    var c: ScheduledFuture<*>? = null

    /** The scheduled flush. */
    @JvmField
    val d = Runnable {
        c = null
        d(0)
    }

    /** Empties the queue and posts each app id's events to the Graph endpoint; [reason] is logged. */
    @JvmStatic
    fun d(reason: Int) {
        val batches = synchronized(a) { a.drain() }
        for ((appId, events) in batches) {
            try {
                post(appId, events)
            } catch (e: IOException) {
                Log.w("AppEventQueue", "Flush $reason lost ${events.size} events", e)
            }
        }
    }

    private fun post(appId: b_2, events: List<e_2>) {
        val body = JSONObject()
            .put("event", "CUSTOM_APP_EVENTS")
            .put("custom_events", JSONArray(events.map { it.toJson() }))
        val connection = URL(SdkSettings.graphEndpoint + "/" + appId.applicationId + "/activities")
            .openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Graph answered " + connection.responseCode)
            }
        } finally {
            connection.disconnect()
        }
    }
}
