/*
 * Queues app events by app id and sends them in batches: flush drains eventCollection under its
 * monitor, then posts each app id's list as one JSON request, and flushRunnable is the task that
 * runs a flush with reason 0.
 */
package appevents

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

/**
 * The app-events queue: [eventCollection] holds the events, [executor] schedules [flushRunnable],
 * and [scheduledFuture] is the pending schedule.
 */
object AppEventQueue {
    @JvmField
    val eventCollection = EventCollection()

    @JvmField
    val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    @JvmField
    @Volatile
    var scheduledFuture: ScheduledFuture<*>? = null

    /** The scheduled flush. */
    @JvmField
    val flushRunnable = Runnable {
        // Cleared before flushing, so no schedule counts as pending while this flush runs.
        scheduledFuture = null
        flush(0)
    }

    /** Empties the queue and posts each app id's events to the Graph endpoint; [reason] is logged. */
    @JvmStatic
    fun flush(reason: Int) {
        // Only the drain holds the monitor, and the posts run afterwards without it; drained
        // events are never put back, so a failed post's batch is only logged.
        val batches = synchronized(eventCollection) { eventCollection.drain() }
        for ((appId, events) in batches) {
            try {
                post(appId, events)
            } catch (e: IOException) {
                Log.w("AppEventQueue", "Flush $reason lost ${events.size} events", e)
            }
        }
    }

    private fun post(appId: AppId, events: List<AppEvent>) {
        val body = JSONObject()
            .put("event", "CUSTOM_APP_EVENTS")
            .put("custom_events", JSONArray(events.map { it.toJson() }))
        // With endpoint E and app id 123, the URL is E/123/activities.
        val connection = URL(SdkSettings.graphEndpoint + "/" + appId.applicationId + "/activities")
            .openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            // A non-200 status becomes an IOException, which flush catches for this batch before
            // it moves on to the next.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Graph answered " + connection.responseCode)
            }
        } finally {
            connection.disconnect()
        }
    }
}
