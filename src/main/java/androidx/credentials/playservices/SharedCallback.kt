/*
 * One object serves several callback interfaces: kind picks the behavior and target is the object
 * that behavior casts and acts on, so a kind paired with the wrong target type fails with
 * ClassCastException. execute either clears dropped-event rows and stamps the upload time inside
 * one database transaction, or hands stored event contexts to an uploader. onDownloaded turns a
 * weight file into tensors, renames them, builds a Model and gives each ModelTask its rule file.
 * send posts a gzip JSON batch and turns the reply into an HttpResult, while create, onComplete,
 * onSuccess and run pass the target on to other handlers.
 */
@file:Suppress("UNCHECKED_CAST")

package androidx.credentials.playservices

import android.content.Intent
import android.util.Log
import android.view.View
import androidx.credentials.playservices.controllers.blockstore.getrestorecredential.CredentialProviderGetRestoreCredentialController
import androidx.credentials.playservices.controllers.identityauth.beginsignin.CredentialProviderBeginSignInController
import androidx.credentials.playservices.controllers.identityauth.beginsignin.ModelRuleCallback
import androidx.credentials.playservices.controllers.identityauth.getsigninintent.CredentialProviderGetSignInIntentController
import androidx.credentials.playservices.controllers.identitycredentials.getcredential.GetCredentialController
import androidx.credentials.playservices.controllers.identitycredentials.getdigitalcredential.CredentialProviderGetDigitalCredentialController
import cct.HttpBackend
import cct.HttpRequest
import com.google.firebase.messaging.PendingWork
import com.google.firebase.messaging.WakeLockHolder
import com.google.firebase.messaging.WorkInitializer
import components.ComponentCreator
import components.IndexedFunction
import container.ComponentLookup
import crash.CrashGuard
import de.ffuf.in_app_update.InAppUpdatePlugin
import encoding.RequestEncoder
import persistence.EventStore
import failures.EncodingFailure
import guard.GuardedSection
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore
import io.flutter.util.ViewUtils
import jsonencoding.EncoderConfig
import jsonencoding.JsonEncoderContext
import model.Model
import model.ModelStore
import model.ModelTask
import model.Tensor
import requests.ServerResponse
import responses.HttpResult
import runtime.EventStoreHolder
import scheduling.EventContext
import support.DownloadCallback
import support.DownloadTask
import support.TransportLog
import tasks.CompleteListener
import tasks.PendingTask
import tasks.SuccessListener
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays
import java.util.concurrent.ScheduledFuture
import java.util.function.Consumer
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

// Shared callback object; the kind selects what each callback does with the target.
class SharedCallback(@JvmField val kind: Int, @JvmField val target: Any) : SuccessListener, CompleteListener, ViewUtils.ViewVisitor,
    GuardedSection, ComponentCreator, DownloadCallback {

    /**
     * For kind 18, the dropped-event rows are cleared and the upload time is stamped in one
     * transaction. If either statement throws, endTransaction without setTransactionSuccessful
     * rolls both back.
     */
    override fun execute(): Any? {
        // Only kind 18 takes the database path with an EventStoreHolder target; every other kind
        // treats the target as a WorkInitializer.
        when (kind) {
            18 -> {
                val store: EventStore = (target as EventStoreHolder).eventStore
                val database = store.getDatabase()
                // Both statements run between beginTransaction and the endTransaction in finally,
                // so the transaction is always ended even when a statement throws.
                database.beginTransaction()
                try {
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    // The store's clock supplies the timestamp, which is appended to the statement
                    // text as a number rather than bound as a parameter.
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime())
                        .execute()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                return null
            }
            else -> {
                // For any other kind, each event context the store returns is handed to the
                // uploader.
                val initializer = target as WorkInitializer
                // The result of inTransaction is cast to Iterable of EventContext, so a different
                // return type throws before any context is uploaded.
                for (context in initializer.store.inTransaction(IndexedFunction(1)) as Iterable<EventContext>) {
                    initializer.uploader.upload(context, 1, false)
                }
                return null
            }
        }
    }

    /**
     * Four stages run in order, and each can leave its result null and so stop the rest: parse the
     * weight file, rename the tensors, build the Model, then give every task its rule file.
     */
    override fun onDownloaded(file: File) {
        // Here the target is a list of ModelTask objects, all of which share the loaded model.
        val tasks = target as ArrayList<*>

        // Weight file: little-endian int with the JSON header length, the JSON header of tensor shapes,
        // then the little-endian float data of each tensor in sorted name order.
        var weights: HashMap<String, Tensor>? = null
        // Once ModelStore is recorded as crashing, parsing is skipped and weights stays null, so
        // no task is run.
        if (!CrashGuard.crashingClasses.contains(ModelStore::class.java)) {
            try {
                val stream: InputStream = FileInputStream(file)
                // available() is taken as the file size, so the buffer is exactly that long.
                val available = stream.available()
                val dataStream = DataInputStream(stream)
                val bytes = ByteArray(available)
                // If fewer than available bytes arrive, readFully throws EOFException, which the
                // Exception catch below swallows, leaving weights null.
                dataStream.readFully(bytes)
                dataStream.close()
                // Example: a header int of 20 means the JSON is in bytes 4 to 23 and tensor data
                // starts at offset 24.
                if (available >= 4) {
                    val header = ByteBuffer.wrap(bytes, 0, 4)
                    header.order(ByteOrder.LITTLE_ENDIAN)
                    val jsonLength = header.int
                    var offset = jsonLength + 4
                    // A JSON length that reaches past the end of the file stops parsing here,
                    // again leaving weights null.
                    if (available >= offset) {
                        // Malformed JSON throws JSONException, caught below as an Exception, so
                        // the file yields no weights.
                        val json = org.json.JSONObject(String(bytes, 4, jsonLength, Charsets.UTF_8))
                        // For an empty JSON object names() returns null, and the
                        // NullPointerException from length() is swallowed below, so an empty
                        // header also yields no weights.
                        val names = json.names()
                        val count = names.length()
                        val keys = arrayOfNulls<String>(count)
                        for (i in 0 until count) {
                            keys[i] = names.getString(i)
                        }
                        // Tensors are read in sorted name order, so the file must store their data
                        // in that same order.
                        if (count > 1) {
                            // Arrays.sort uses natural String order, which is case-sensitive: keys
                            // B and a are read as B, then a.
                            Arrays.sort(keys)
                        }
                        val parsed = HashMap<String, Tensor>()
                        var complete = true
                        for (key in keys) {
                            // Every slot was filled in the loop above, so this skip only satisfies
                            // the array's nullable element type.
                            if (key == null) {
                                continue
                            }
                            // Each key must map to a JSON array of integer dimensions; any other
                            // value throws JSONException and discards the whole file.
                            val shapeArray = json.getJSONArray(key)
                            val rank = shapeArray.length()
                            val shape = IntArray(rank)
                            // size is the product of the dimensions. A shape [3, 4] gives 12
                            // floats, which is 48 bytes.
                            var size = 1
                            for (i in 0 until rank) {
                                shape[i] = shapeArray.getInt(i)
                                size *= shape[i]
                            }
                            val byteCount = size * 4
                            val end = offset + byteCount
                            // If any tensor runs past the end of the file, the whole file is
                            // rejected and weights stays null.
                            if (end > available) {
                                complete = false
                                break
                            }
                            val buffer = ByteBuffer.wrap(bytes, offset, byteCount)
                            buffer.order(ByteOrder.LITTLE_ENDIAN)
                            val tensor = Tensor(shape)
                            // The wrapped buffer starts at offset, and the float view starts there
                            // too, so exactly size floats are copied from this tensor's bytes into
                            // its data array.
                            buffer.asFloatBuffer().get(tensor.data, 0, size)
                            parsed[key] = tensor
                            // Advancing offset to this tensor's end makes the next key in sorted
                            // order read the bytes that follow.
                            offset = end
                        }
                        if (complete) {
                            weights = parsed
                        }
                    }
                }
            } catch (e: Exception) {
            } catch (e: Throwable) {
                // Only a Throwable that is not an Exception reaches here and is reported to
                // CrashGuard under ModelStore; ordinary exceptions are dropped without a report.
                CrashGuard.handleThrowable(ModelStore::class.java, e)
            }
        }

        // Names found in weightKeyMapping are renamed and all other names are kept. A mapping to
        // null drops the whole result.
        var renamedWeights: HashMap<String, Tensor>? = null
        if (weights != null) {
            val mapped = HashMap<String, Tensor>()
            var keyMapping: Map<String, String>? = null
            // When Model is recorded as crashing, or reading the mapping throws, keyMapping stays
            // null and every name is kept as it is.
            if (!CrashGuard.crashingClasses.contains(Model::class.java)) {
                try {
                    keyMapping = Model.weightKeyMapping
                } catch (e: Throwable) {
                    CrashGuard.handleThrowable(Model::class.java, e)
                }
            }
            var complete = true
            for ((name, tensor) in weights) {
                var key = name
                // Checking containsKey first tells a key mapped to null apart from a key with no
                // entry, which keeps its own name.
                if (keyMapping?.containsKey(name) == true) {
                    val mappedKey = keyMapping[name]
                    if (mappedKey == null) {
                        complete = false
                        break
                    }
                    key = mappedKey
                }
                // If two names end up with the same key, the tensor iterated last wins, and
                // HashMap iteration order is unspecified.
                mapped[key] = tensor
            }
            if (complete) {
                renamedWeights = mapped
            }
        }

        var model: Model? = null
        if (renamedWeights != null) {
            // If the model cannot be built, no task runs.
            model = try {
                // Only Exceptions from the constructor are caught; an Error would propagate out of
                // onDownloaded.
                Model(renamedWeights)
            } catch (e: Exception) {
                null
            }
        }

        if (model != null) {
            val size = tasks.size
            var index = 0
            while (index < size) {
                // Each element must be a ModelTask; any other type throws ClassCastException
                // partway through, after the earlier tasks were already handled.
                val task = tasks[index] as ModelTask
                index++
                val ruleFileName = "${task.useCase}_${task.versionId}_rule"
                val ruleUri = task.ruleUri
                // Every task's callback carries the same model, so all rule files are paired with
                // one set of weights.
                val callback = ModelRuleCallback(13, task, model)
                val ruleFile = File(ModelStore.directory(), ruleFileName)
                // The rule is downloaded only when a URI is given and no local copy exists.
                // Otherwise the callback gets the local path, whether or not the file exists.
                if (ruleUri != null && !ruleFile.exists()) {
                    // The callback is handed to DownloadTask, and continue skips the direct call
                    // below, so this task's callback is not also called here.
                    DownloadTask(ruleUri, ruleFile, callback).execute()
                    continue
                }
                callback.onDownloaded(ruleFile)
            }
        }
    }

    /**
     * Posts a gzip-compressed JSON batch. Connection and encoding failures become synthetic 500
     * and 400 results instead of exceptions.
     */
    @Throws(IOException::class)
    fun send(request: HttpRequest): HttpResult {
        // The target must be an HttpBackend, which supplies the read timeout and the request
        // encoder.
        val backend = target as HttpBackend
        val url = request.url
        val requestTag = TransportLog.tag("CctTransportBackend")
        if (Log.isLoggable(requestTag, Log.INFO)) {
            Log.i(requestTag, String.format("Making request to: %s", url))
        }
        val connection = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30,000 ms, while the read timeout comes from the
        // backend.
        connection.connectTimeout = 30000
        connection.readTimeout = backend.readTimeout
        connection.doOutput = true
        // Redirects are not followed, so a 301, 302 or 307 reaches the caller with its Location.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        // These headers describe the body written below, which is JSON passed through
        // GZIPOutputStream.
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = request.apiKey
        // The API key header is added only when the request carries a key.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // The body is written and the gzip stream closed before responseCode is read. Reading
            // responseCode sends the request.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    val encoder: RequestEncoder = backend.encoder
                    val body = request.body
                    // OutputStreamWriter uses the platform default charset, which is UTF-8 on
                    // Android.
                    val writer = BufferedWriter(OutputStreamWriter(stream))
                    val config = encoder.config as EncoderConfig
                    // A new JsonEncoderContext is built for each request, taking its object and
                    // value encoders, fallback and null handling from the encoder's config.
                    val context = JsonEncoderContext(
                        writer,
                        config.objectEncoders,
                        config.valueEncoders,
                        config.fallbackEncoder,
                        config.ignoreNullValues
                    )
                    context.add(body)
                    context.finishNested()
                    // The BufferedWriter is never closed, so without this flush its buffered text
                    // would be lost when the gzip stream is closed and its trailer written.
                    context.jsonWriter.flush()
                }
            }
        } catch (e: ConnectException) {
            // ConnectException and UnknownHostException are IOExceptions, so they must be caught
            // ahead of the IOException clause to report 500 rather than 400.
            TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return HttpResult(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L)
        } catch (e: UnknownHostException) {
            TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return HttpResult(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L)
        } catch (e: EncodingFailure) {
            TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return HttpResult(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L)
        } catch (e: IOException) {
            // Any other IOException raised while opening or writing the body is reported as 400.
            TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return HttpResult(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L)
        }

        // An IOException while reading the status is not caught here and propagates out of send,
        // which declares it.
        val responseCode = connection.responseCode
        val statusTag = TransportLog.tag("CctTransportBackend")
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        TransportLog.debug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        TransportLog.debug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))
        // Any status other than 200 or a redirect returns its code without reading the body.
        if (responseCode != HttpURLConnection.HTTP_MOVED_TEMP && responseCode != HttpURLConnection.HTTP_MOVED_PERM && responseCode != 307) {
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return HttpResult(responseCode, null, 0L)
            }
            connection.inputStream.use { inputStream ->
                val stream: InputStream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(inputStream)
                } else {
                    inputStream
                }
                stream.use {
                    // Only a successful response carries the server's next-request delay. Every
                    // other result uses 0.
                    val nextRequestMillis = ServerResponse.parse(BufferedReader(InputStreamReader(it))).nextRequestMillis
                    // A 200 result never carries a redirect URL.
                    return HttpResult(responseCode, null, nextRequestMillis)
                }
            }
        }
        // A malformed Location value makes URL throw MalformedURLException, an IOException, out of
        // send.
        val location = connection.getHeaderField("Location")
        // For a redirect, the Location header becomes the target URL in the result.
        return HttpResult(responseCode, URL(location), 0L)
    }

    /**
     * The target is returned as the component.
     */
    override fun create(container: ComponentLookup): Any? = target

    /**
     * The kind selects which handler receives the completed task. Kinds other than 8, 9, 10 and 13 use
     * the generic result handler.
     */
    override fun onComplete(task: PendingTask) {
        // Only kind 13 and the default branch use the task; kinds 8, 9 and 10 act on the target
        // alone, whatever the task's outcome.
        when (kind) {
            8 -> WakeLockHolder.completeWakefulIntent(target as Intent)
            // The pending work's future completes with null, even when the task failed.
            9 -> (target as PendingWork).future.complete(null)
            // cancel(false) stops the scheduled future if it has not started, but does not
            // interrupt a run already in progress.
            10 -> (target as ScheduledFuture<*>).cancel(false)
            13 -> FlutterFirebaseCorePlugin.answer(target as GeneratedAndroidFirebaseCore.VoidResult, task)
            else -> FlutterFirebaseCorePlugin.answer(target as GeneratedAndroidFirebaseCore.Result<Any?>, task)
        }
    }

    /**
     * The kind selects which handler receives the success value. Kinds not listed below go to the
     * restore-credential controller.
     */
    override fun onSuccess(result: Any?) {
        // Kinds 0 and 1 share a handler, as do 11 and 12; every branch needs a Consumer target,
        // and a negative kind falls to the default.
        when (kind) {
            0, 1 -> CredentialProviderPlayServicesImpl.onResult(target as Consumer<Any?>, result)
            2 -> CredentialProviderBeginSignInController.onResult(
                target as Consumer<Any?>,
                result
            )
            3 -> CredentialProviderGetSignInIntentController.onResult(
                target as Consumer<Any?>,
                result
            )
            4 -> GetCredentialController.onResult(
                target as Consumer<Any?>,
                result
            )
            5 -> CredentialProviderGetDigitalCredentialController.onResult(
                target as Consumer<Any?>,
                result
            )
            11, 12 -> InAppUpdatePlugin.onResult(
                target as Consumer<Any?>,
                result
            )
            else -> CredentialProviderGetRestoreCredentialController.onResult(
                target as Consumer<Any?>,
                result
            )
        }
    }

    override fun run(view: View): Boolean {
        // Returns true only when isViewOfType matches the view against the class array held as the
        // target.
        return ViewUtils.isViewOfType(target as Array<Class<*>>, view)
    }
}
