/*
 * Tests SharedCallback, whose integer kind picks what it does with the object it is given. The
 * kinds covered here reset dropped-event counts, hand stored contexts to an uploader, load model
 * weights and rule files, post a gzipped log batch over HTTP, route task completions and success
 * values, and match view classes. All tests share one EventStore database opened on the
 * Robolectric application. Local HttpServer instances record what they receive into a synchronized
 * list. Static state such as the weight-key mapping, the crash-guard class set and the SDK context
 * is set per test and cleared in tearDown, which also closes the database and stops any server.
 */
package androidx.credentials.playservices

import android.content.Intent
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteException
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import cct.HttpBackend
import cct.HttpRequest
import com.google.firebase.messaging.PendingWork
import com.google.firebase.messaging.WakeLockHolder
import com.google.firebase.messaging.WorkInitializer
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import crash.CrashGuard
import encoding.RequestEncoder
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.function.Consumer
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import jsonencoding.EncoderConfig
import jsonencoding.ObjectEncoder
import jsonencoding.ValueEncoder
import model.Model
import model.ModelStore
import model.ModelTask
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import persistence.DatabaseHelper
import persistence.EventStore
import persistence.StoreConfig
import requests.BatchRequest
import runtime.EventStoreHolder
import sdk.SdkSettings
import tasks.CompletionSource

@RunWith(RobolectricTestRunner::class)
class SharedCallbackTest {
    private val application = RuntimeEnvironment.getApplication()
    /**
     * The first clock supplies 1234, which is the time the dropped-event reset writes into
     * last_metrics_upload_ms; the second clock is fixed at 0.
     */
    private val store = EventStore({ 1234L }, { 0L }, StoreConfig.DEFAULT, DatabaseHelper(application), { "app" })
    private val database = store.getDatabase()
    private var server: HttpServer? = null
    /**
     * Synchronized because HttpServer handlers append from the server's own threads while the test
     * thread reads.
     */
    private val calls = Collections.synchronizedList(ArrayList<String>())
    /**
     * Incremented by each ModelTask's completion callback, so it counts the tasks that were
     * actually readied.
     */
    private var completions = 0

    init {
        // Set before any SharedCallback runs, because the model and rule code resolves its
        // directories through this context; tearDown sets it back to null.
        SdkSettings.applicationContext = application
    }

    @After
    fun tearDown() {
        database.close()
        server?.stop(0)
        Model.weightKeyMapping.clear()
        CrashGuard.crashingClasses.clear()
        SdkSettings.applicationContext = null
    }

    /**
     * Returns the dropped-row count and the stored upload time as one string, for example "0 1234"
     * after a reset. This lets a single assertion compare both before and after.
     */
    private fun dropState() = DatabaseUtils.stringForQuery(
        database, "SELECT (SELECT COUNT(*) FROM log_event_dropped) || ' ' || last_metrics_upload_ms FROM global_log_event_state", null
    )

    private fun serve(handler: HttpHandler): String {
        // Port 0 lets the system pick a free port. The server is kept in a field so tearDown can
        // stop it.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { createContext("/", handler); start() }
        return "http://127.0.0.1:${server!!.address.port}"
    }

    private fun HttpExchange.reply(code: Int, body: ByteArray = "{}".toByteArray()) {
        // Headers must be sent with the exact body length before the body is written and the
        // stream closed.
        sendResponseHeaders(code, body.size.toLong())
        responseBody.use { it.write(body) }
    }

    private fun weightsFile(header: String, vararg values: Float): File {
        // Lays out a 4-byte little-endian header length, the header bytes, then the floats. For
        // example, header {"a":[1]} (9 chars) with one float gives 4 + 9 + 4 = 17 bytes. The
        // length counts chars, which equals the byte count only for ASCII headers.
        val buffer = ByteBuffer.allocate(4 + header.length + 4 * values.size).order(ByteOrder.LITTLE_ENDIAN)
        buffer.putInt(header.length).put(header.toByteArray())
        values.forEach { buffer.putFloat(it) }
        return File.createTempFile("weights", null, application.cacheDir).apply { writeBytes(buffer.array()) }
    }

    /**
     * Names each task use<index> with version 1 and the given rule URI. A null URI means the task
     * has no rule to download.
     */
    private fun tasks(vararg ruleUris: String?) = ruleUris.mapIndexedTo(ArrayList()) { index, uri -> ModelTask("use$index", 1, uri) { completions++ } }

    private fun uploadServer() = serve { exchange ->
        calls.add("${exchange.requestHeaders.getFirst("X-Goog-Api-Key")} " + GZIPInputStream(exchange.requestBody).reader().readText())
        val gzip = ByteArrayOutputStream().also { GZIPOutputStream(it).use { it.write("""{"nextRequestWaitMillis":5}""".toByteArray()) } }
        // The reply depends on the path: /gzip sends a gzipped delay of 5, /plain sends an
        // uncompressed delay of 7, /moved sends a 302 with a Location, and any other path gets
        // 503.
        when (exchange.requestURI.path) {
            "/gzip" -> exchange.responseHeaders.add("Content-Encoding", "gzip").also { exchange.reply(200, gzip.toByteArray()) }
            "/plain" -> exchange.reply(200, """{"nextRequestWaitMillis":7}""".toByteArray())
            "/moved" -> exchange.responseHeaders.add("Location", "http://127.0.0.1/next").also { exchange.reply(302) }
            else -> exchange.reply(503)
        }
    }

    /**
     * The BatchRequest encoder always adds a null qosTier, so ignoreNullValues decides whether
     * "qosTier":null appears in the body. StringBuilder values gain a "!", and any other object
     * falls back to its simple class name.
     */
    private fun config(ignoreNullValues: Boolean) = EncoderConfig(
        mapOf(BatchRequest::class.java to ObjectEncoder { value, context ->
            context.add("logRequest", (value as BatchRequest).logRequests).add("qosTier", null)
        }),
        mapOf(StringBuilder::class.java to ValueEncoder { "$it!" }),
        ObjectEncoder { value, context -> context.add("type", value.javaClass.simpleName) },
        ignoreNullValues,
    )

    private fun upload(url: String, apiKey: String? = null, config: EncoderConfig = config(true)) =
        SharedCallback(0, HttpBackend(RequestEncoder(config), 10000)).send(HttpRequest(URL(url), BatchRequest(listOf("event", StringBuilder("built"), 1 to 2)), apiKey))

    @Test
    fun droppedEventResetClearsCountsAndStampsTheTime() {
        database.execSQL("INSERT INTO log_event_dropped VALUES ('source', 1, 5)")
        // Kind 18 empties log_event_dropped and stamps the clock time, turning the row count of 1
        // into 0 and the time into 1234.
        SharedCallback(18, EventStoreHolder(store)).execute()
        assertEquals("0 1234", dropState())
    }

    @Test
    fun droppedEventResetRollsBothStatementsBackWhenOneFails() {
        database.execSQL("INSERT INTO log_event_dropped VALUES ('source', 1, 5)")
        // The trigger aborts the update of global_log_event_state. The earlier delete must then
        // roll back as well, which leaves dropState unchanged.
        database.execSQL("CREATE TRIGGER refuse BEFORE UPDATE ON global_log_event_state BEGIN SELECT RAISE(ABORT, 'no'); END")
        val before = dropState()
        assertThrows(SQLiteException::class.java) { SharedCallback(18, EventStoreHolder(store)).execute() }
        assertEquals(before, dropState())
    }

    @Test
    fun uploadSchedulingHandsEveryStoredContextToTheUploader() {
        database.execSQL("INSERT INTO transport_contexts (backend_name, priority) VALUES ('cct', 0), ('firelog', 2)")
        // Each stored context should reach the uploader once, with attempt 1 and force false, in
        // table order.
        SharedCallback(0, WorkInitializer(store, { context, attempt, force -> calls.add("${context.backendName} ${context.priority} $attempt $force") })).execute()
        assertEquals(listOf("cct 0 1 false", "firelog 2 1 false"), calls)
    }

    @Test
    fun modelLoadingRenamesTheWeightsAndReadiesEachTask() {
        // Renames the weight key dense to layer as the file is read.
        Model.weightKeyMapping["dense"] = "layer"
        val tasks = tasks(null, null)
        // Each header array is a shape whose product counts the floats it takes: dense [1,2] takes
        // two and bias [1] takes one. The expectation has bias reading 0.5, the first float.
        SharedCallback(0, tasks).onDownloaded(weightsFile("""{"dense":[1,2],"bias":[1]}""", 0.5f, 1f, 2f))
        val weights = tasks[0].model!!.weights
        assertEquals(mapOf("bias" to listOf(0.5f), "layer" to listOf(1f, 2f)), weights.mapValues { it.value.data.toList() })
        // Both tasks receive the very same weights map rather than separate copies.
        assertTrue(tasks[1].model!!.weights === weights)
        // The rule file path is built as models/<name>_<version>_rule under filesDir, even when
        // the task has no URI.
        assertEquals(File(application.filesDir, "models/use1_1_rule"), tasks[1].ruleFile)
        assertEquals(2, completions)
    }

    @Test
    fun modelLoadingRunsNoTaskOnOverrunNullKeyOrCrash() {
        // Each load runs one task that has no rule URI, against a file holding three floats.
        val load = { header: String -> SharedCallback(0, tasks(null)).onDownloaded(weightsFile(header, 1f, 2f, 3f)) }
        val valid = """{"a":[1],"b":[2]}"""
        // The shapes [1] and [3] need four floats but the file holds three, so the read overruns
        // and no task runs.
        load("""{"a":[1],"b":[3]}""")
        // A mapping to null gives a null key, which also stops every task.
        Model.weightKeyMapping["b"] = null
        load(valid)
        Model.weightKeyMapping.clear()
        // Marking ModelStore as crashing stops the load, so the completion count is still 0 after
        // these three attempts.
        CrashGuard.crashingClasses.add(ModelStore::class.java)
        load(valid)
        assertEquals(0, completions)
        CrashGuard.crashingClasses.clear()
        load(valid)
        assertEquals(1, completions)
        // Marking Model as crashing still lets the task complete, unlike ModelStore.
        CrashGuard.crashingClasses.add(Model::class.java)
        load(valid)
        assertEquals(2, completions)
    }

    @Test
    fun ruleFileIsDownloadedOnlyWithAUriAndNoLocalCopy() {
        val uri = serve { exchange -> calls.add(exchange.requestURI.path).also { exchange.reply(200, "served".toByteArray()) } } + "/rule"
        // A local copy already exists for use1, so that task must not download its rule.
        File(ModelStore.directory(), "use1_1_rule").writeText("local")
        val tasks = tasks(uri, uri, null)
        SharedCallback(0, tasks).onDownloaded(weightsFile("""{"a":[1]}""", 1f))
        // Only use0, which has a URI and no local file, fetches the rule, so the server sees
        // exactly one request.
        assertEquals(listOf("/rule"), calls)
        // use2 has no URI, so its rule file is never created and reads as null.
        assertEquals(listOf("served", "local", null), tasks.map { task -> task.ruleFile!!.takeIf { it.exists() }?.readText() })
    }

    @Test
    fun logUploadPostsTheBatchAndReadsTheDelay() {
        val result = upload("${uploadServer()}/gzip", "key")
        // A 200 answer with a gzipped body yields the delay of 5 after decompression.
        assertEquals("200 5", "${result.code} ${result.nextRequestMillis}")
        // qosTier is absent because the default config ignores null values.
        assertEquals(listOf("""key {"logRequest":["event","built!",{"type":"Pair"}]}"""), calls)
    }

    @Test
    fun logUploadAnswersEachStatusAndFailure() {
        val base = uploadServer()
        // With null values kept, qosTier:null stays in the body. The plain answer's delay of 7 is
        // read without decompression.
        assertEquals(7L, upload("$base/plain", config = config(false)).nextRequestMillis)
        assertEquals("""null {"logRequest":["event","built!",{"type":"Pair"}],"qosTier":null}""", calls.single())
        val moved = upload("$base/moved")
        // A 302 keeps its code and takes the redirect URL from the Location header.
        assertEquals("302 http://127.0.0.1/next", "${moved.code} ${moved.redirectUrl}")
        assertEquals(503, upload("$base/other").code)
        // The port comes from a socket that has already closed, so the connection is refused. Like
        // an unresolvable host, this failure is answered as 500.
        assertEquals(500, upload("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/").code)
        assertEquals(500, upload("http://unreachable.invalid/").code)
        // A config with no encoders cannot encode the batch, and that is answered as 400 rather
        // than 500.
        assertEquals(400, upload("$base/plain", config = EncoderConfig(emptyMap(), emptyMap(), null, true)).code)
    }

    @Test
    fun taskCompletionReachesTheHandlerOfEachKind() {
        val done = CompletionSource().apply { setResult("value") }.task
        val failed = CompletionSource().apply { setException(Exception("failed")) }.task
        val intent = Intent("wakeful").also { WakeLockHolder.wakefulIntents.add(it) }
        // Kind 8 removes the intent from the wakeful set once its task completes.
        SharedCallback(8, intent).onComplete(done)
        val work = PendingWork()
        SharedCallback(9, work).onComplete(done)
        val executor = Executors.newSingleThreadScheduledExecutor()
        // A future scheduled an hour out stays pending, so its cancellation by kind 10 can be
        // observed.
        val future = executor.schedule(Runnable {}, 1, TimeUnit.HOURS)
        SharedCallback(10, future).onComplete(done)
        executor.shutdown()
        assertTrue(intent !in WakeLockHolder.wakefulIntents && work.future.isDone && future.isCancelled)
        // One object serves both result interfaces, so kinds 13 and 0 can share it and their calls
        // land in one list in order.
        val results = object : GeneratedAndroidFirebaseCore.VoidResult, GeneratedAndroidFirebaseCore.Result<Any?> {
            override fun success() { calls.add("void") }
            override fun success(result: Any?) { calls.add("$result") }
            override fun error(error: Throwable) { calls.add("${error.message}") }
        }
        // On success, kind 13 reports "void" and kind 0 reports the value. On failure both report
        // the exception message, giving the four expected entries.
        for (task in listOf(done, failed)) for (kind in listOf(13, 0)) SharedCallback(kind, results).onComplete(task)
        assertEquals(listOf("void", "value", "failed", "failed"), calls)
    }

    @Test
    fun successValueReachesTheCallbackOfEachKind() {
        val kinds = listOf(0, 1, 2, 3, 5, 11, 12, 4, 6)
        // Each listed kind passes the success value unchanged to the Consumer.
        for (kind in kinds) SharedCallback(kind, Consumer<Any?> { calls.add("$it") }).onSuccess(kind)
        assertEquals(kinds.map { "$it" }, calls)
    }

    @Test
    fun viewTypeCheckMatchesInstancesOfTheGivenClasses() {
        // Kind 0 with a class array answers whether a view is an instance of any listed class.
        val visitor = SharedCallback(0, arrayOf<Class<*>>(Button::class.java, ImageView::class.java))
        // The ImageView matches; the TextView matches neither class, because Button extends
        // TextView and not the other way round.
        assertEquals(listOf(true, false), listOf(ImageView(application), TextView(application)).map(visitor::run))
    }
}
