/*
 * Drives DeferredAction through its numbered kinds, each run delivering a held argument to a
 * target, and checks where each value ends up. A Receiver stands in for Dart channels, event sinks
 * and credential callbacks. It records every arrival in one list, so the order of arrivals is
 * checked as well. The kinds cover credential controllers, an activity back-press observer, audio
 * recording to a WAV file, messaging tasks, a payment result, event sinks, channel calls,
 * access-token refresh, and app-event queueing with flush. Shared singletons are reset before and
 * after every test, so one test's tokens, queued events or audio source never reach another.
 */
package androidx.credentials.playservices.controllers.identityauth.beginsignin

import android.os.Looper
import appevents.AppEventQueue
import appevents.FlushSettings
import com.sun.net.httpserver.HttpServer
import crash.CrashGuard
import credentials.CreateCredentialException
import credentials.CreateCredentialResponse
import credentials.CredentialCallback
import credentials.GetCredentialException
import credentials.GetCredentialResponse
import credentials.PublicKeyCredentialRequest
import credentials.SignInIntentResponse
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.Date
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import sdk.GraphRequestBatch
import sdk.RefreshState
import sdk.SdkSettings
import tasks.CompletionSource

@RunWith(RobolectricTestRunner::class)
class DeferredActionTest {
    /** Keeps what Dart or a credential callback gets; errors go in a list. */
    class Receiver : ArrayList<Any?>(), MethodChannel.Result, EventChannel.EventSink, CredentialCallback, (String, MethodCall) -> Unit {
        /**
         * Every other entry point funnels into this one, so the list keeps a single arrival order
         * across all channels and callbacks.
         */
        override fun onResult(result: Any?) {
            add(result)
        }

        /**
         * Errors are wrapped in a one-element list so they can be told apart from plain results in
         * the expectations.
         */
        override fun onError(error: Any?) = onResult(listOf(error))

        override fun success(result: Any?) = onResult(result)

        /**
         * A channel error becomes [code, message, details]; the recording failure test reads the
         * exception from index 2.
         */
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = onResult(listOf(errorCode, errorMessage, errorDetails))

        /**
         * Any call to notImplemented fails the test at once.
         */
        override fun notImplemented() = throw AssertionError()

        /**
         * Acts as the BinaryMessenger listener, recording [channel, method, arguments] for each
         * outgoing call.
         */
        override fun invoke(channel: String, call: MethodCall) = onResult(listOf(channel, call.method, call.arguments))
    }

    /**
     * A process-wide singleton, which is why its token and refresh flag are reset around every
     * test.
     */
    private val manager = sdk.AccessTokenManager.getInstance()
    private val dart = Receiver()

    @Before
    @After
    fun resetSharedState() {
        AppEventQueue.scheduledFuture?.cancel(false)
        AppEventQueue.scheduledFuture = null
        AppEventQueue.eventCollection.drain()
        CrashGuard.crashingClasses.remove(AppEventQueue::class.java)
        SdkSettings.graphEndpoint = "https://graph.facebook.com"
        FlushSettings.flushBehavior = 1
        manager.setCurrentAccessToken(null, true)
        manager.tokenRefreshInProgress.set(false)
        c3.a_2.lastCall = null
        ShadowAudioRecord.clearSource()
    }

    private fun record(path: String, bytes: () -> Int): recording.RecordThread {
        // Each read reports the count that bytes() returns and fills that many bytes with 7, so
        // the data and its amount can be checked in the file.
        val source = object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean) =
                bytes().also { data.fill(7, offset, offset + it) }
        }
        ShadowAudioRecord.setSourceProvider { source }
        val listener = recording.RecorderListener(recording.RecordStateHandler().apply { eventSink = dart })
        // Records mono at 8000 Hz to path. States and errors reach dart through the state handler,
        // and the thread starts at once.
        return recording.RecordThread(recording.RecordConfig(path, 8000, 1, null, false), listener).apply { start() }
    }

    private fun refresh(user: String, result: RefreshState.Result): RefreshState {
        // The old token carries the permission "a", data access expiry Date(3) and a graph domain,
        // which the refresh tests expect to survive when the result leaves them null.
        manager.currentAccessToken = sdk.AccessToken("old", "app", user, listOf("a"), null, null, null, Date(1), null, Date(3), "facebook")
        // The refresh flag is set so each test can check that applying the refresh clears it.
        manager.tokenRefreshInProgress.set(true)
        return RefreshState(result, manager.currentAccessToken!!, manager)
    }

    /**
     * Kind 29 adds an event named name to the queue for AppId "app".
     */
    private fun queue(name: String) = DeferredAction(29, appevents.AppId("app"), appevents.AppEvent(name)).run()

    @Test
    fun credentialCasesReachTheCallback() {
        val beginSignIn = CredentialProviderBeginSignInController(dart)
        val signInIntent = androidx.credentials.playservices.controllers.identityauth.getsigninintent.CredentialProviderGetSignInIntentController(dart)
        // The Ref's element is delivered rather than the Ref itself.
        val ref = Ref.ObjectRef<Any?>().apply { element = "cancelled" }
        val cases = listOf(
            DeferredAction(0, beginSignIn, GetCredentialResponse(0)), DeferredAction(1, beginSignIn, GetCredentialException("1")), DeferredAction(2, beginSignIn, ref),
            DeferredAction(3, androidx.credentials.playservices.controllers.identityauth.createpassword.CredentialProviderCreatePasswordController(dart), CreateCredentialException("3")),
            DeferredAction(4, androidx.credentials.playservices.controllers.identityauth.createpublickeycredential.CredentialProviderCreatePublicKeyCredentialController(dart), CreateCredentialException("4")),
            DeferredAction(5, signInIntent, GetCredentialResponse(5)), DeferredAction(6, signInIntent, ref), DeferredAction(7, signInIntent, GetCredentialException("7")), DeferredAction(8, signInIntent, SignInIntentResponse(8)),
            DeferredAction(9, androidx.credentials.playservices.controllers.identitycredentials.createdigitalcredential.CreateDigitalCredentialController(dart), CreateCredentialException("9")),
            DeferredAction(10, androidx.credentials.playservices.controllers.identitycredentials.createpasswordcredential.CreatePasswordCredentialController(dart), CreateCredentialException("10")),
            DeferredAction(11, PublicKeyCredentialRequest(dart), CreateCredentialResponse(11)),
            DeferredAction(12, androidx.credentials.playservices.controllers.identitycredentials.createpublickeycredential.CreatePublicKeyCredentialController(dart), CreateCredentialException("12")),
        )
        cases.forEach { it.run() }
        // Results come as they are, errors in a list, a ref as its element.
        val expected = cases.map { if (it.argument === ref) listOf(ref.element) else if (it.argument is Exception) listOf(it.argument) else it.argument }
        assertEquals(expected, dart)
    }

    @Test
    fun backPressObserverGetsTheCreatedActivity() {
        val controller = org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java)
        val dispatcher = androidx.activity.OnBackPressedDispatcher()
        // The observer is registered before the activity exists. Creating it afterwards must hand
        // the activity's back-invoked dispatcher to the observer.
        DeferredAction(13, controller.get(), dispatcher).run()
        controller.create()
        assertEquals(controller.get().onBackInvokedDispatcher, dispatcher.invoker)
    }

    @Test
    fun case14PassesItsStrings() {
        DeferredAction(14, "first", "second").run()
        // Kind 14 forwards both strings, with an empty third argument.
        assertEquals(listOf("first", "second", 0), c3.a_2.lastCall!!.run { listOf(first, second, third.size) })
    }

    @Test
    fun recordingWritesWavPausesAndStops() {
        val file = File.createTempFile("record", ".wav")
        val reads = java.util.concurrent.atomic.AtomicInteger()
        // The first three reads deliver 100 bytes each, and every later read delivers none.
        val thread = record(file.path) { if (reads.incrementAndGet() <= 3) 100 else 0 }
        val recorder = thread.recorder!!
        // Waits up to about five seconds for the thread to pass its third read.
        repeat(1000) { if (reads.get() <= 3) Thread.sleep(5) }
        thread.pause()
        // Waits until the thread is blocked on resumeSignal, so the read count is taken only after
        // the pause has really taken hold.
        repeat(1000) { if (!thread.resumeSignal.hasQueuedThreads()) Thread.sleep(5) }
        val readsWhenPaused = reads.get()
        thread.stop()
        // State events are posted to the main looper and arrive only when it is idled.
        shadowOf(Looper.getMainLooper()).idle()
        // RECORD, PAUSE and STOP are reported; nothing is read after the pause.
        assertEquals(listOf(1, 0, 2, readsWhenPaused, android.media.AudioRecord.STATE_UNINITIALIZED), dart + reads.get() + recorder.audioRecord.state)
        val bytes = file.readBytes()
        val header = java.nio.ByteBuffer.wrap(bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        // The 344 bytes are a 44-byte WAV header plus 300 data bytes (three reads of 100). Offset
        // 24 holds the sample rate 8000, offset 40 holds the data size 300, and the last byte is
        // the 7 written by the fake source.
        assertEquals(listOf(344, 8000, 300, 7), listOf(bytes.size, header.getInt(24), header.getInt(40), bytes.last().toInt()))
    }

    @Test
    fun failedRecordingStillStops() {
        // The path puts record.wav under a regular file, so opening it fails. join waits for the
        // thread to finish.
        record(File.createTempFile("record", "").path + "/record.wav") { 0 }.thread!!.join()
        shadowOf(Looper.getMainLooper()).idle()
        // The failure is reported with the FileNotFoundException as its details, and the STOP
        // state 2 still follows.
        assertEquals(listOf(java.io.FileNotFoundException::class.java, 2), listOf((dart[0] as List<*>)[2]?.javaClass, dart[1]))
    }

    @Test
    fun messagingHandsOnValues() {
        val intent = android.content.Intent("message")
        // Kind 16 hands the intent straight to the handler.
        DeferredAction(16, com.google.firebase.messaging.IntentHandler { dart.onResult(it) }, intent).run()
        val failure = Exception("offline")
        val (succeeded, failed) = List(2) { CompletionSource() }
        DeferredAction(17, com.google.firebase.messaging.FirebaseMessaging { "token" }, succeeded).run()
        // Kind 17 completes the task with the supplier's token, or fails it with the exception the
        // supplier throws.
        DeferredAction(17, com.google.firebase.messaging.FirebaseMessaging { throw failure }, failed).run()
        assertEquals(listOf(intent, "token", failure), dart + succeeded.task.result + failed.task.exception)
    }

    @Test
    fun paymentAnswersOnce() {
        val delegate = com.razorpay.razorpay_flutter.RazorpayDelegate().apply { pendingResult = dart }
        DeferredAction(18, delegate, "payment").run()
        // Only the first answer reaches pendingResult; the second run adds nothing.
        DeferredAction(18, delegate, "again").run()
        assertEquals(listOf("payment"), dart)
    }

    @Test
    fun recordEventsReachTheSink() {
        val events = recording.RecordEventsHandler()
        val states = recording.RecordStateHandler()
        val error = Exception("denied")
        val reported = listOf("-1", "denied", error)
        val bytes = byteArrayOf(1, 2)
        val cases = listOf(DeferredAction(19, events, error), DeferredAction(20, events, bytes), DeferredAction(21, states, recording.RecordState.PAUSE), DeferredAction(22, states, error))
        // While no sink is set, this first pass records nothing, so every entry comes from the
        // second pass.
        cases.forEach { it.run() }
        events.eventSink = dart
        states.eventSink = dart
        cases.forEach { it.run() }
        // Errors arrive as ["-1", message, exception], bytes arrive unchanged, and PAUSE is
        // reported as 0.
        assertEquals(listOf(reported, bytes, 0, reported), dart)
    }

    @Test
    fun firebaseTasksComplete() {
        val (named, registered) = List(2) { CompletionSource() }
        val app = com.google.firebase.FirebaseApp("app")
        // Kind 23 completes its task with the app name, and kind 24 completes its task with the
        // app object.
        DeferredAction(23, "app", named).run()
        DeferredAction(24, app, registered).run()
        assertEquals(listOf("app", app), listOf(named.task.result, registered.task.result))
    }

    @Test
    fun javaScriptMessageReachesDart() {
        val channel = MethodChannel(BinaryMessenger().apply { dartListener = dart }, "webview")
        // Kind 25 calls the channel method named after the JavaScript channel, "bridge", with the
        // message as its argument.
        DeferredAction(25, io.flutter.plugins.webviewflutter.JavaScriptChannel(channel, "bridge"), "hello").run()
        assertEquals(listOf(listOf("webview", "bridge", "hello")), dart)
    }

    @Test
    fun resultAndErrorGoToDart() {
        DeferredAction(26, plugins.PendingCall(dart), 42).run()
        val channel = MethodChannel(BinaryMessenger().apply { dartListener = dart }, "plugin")
        // Kind 27 calls notifyError with the JSON object converted to its string form.
        DeferredAction(27, plugins.ErrorReportingPlugin(channel), JSONObject().put("code", 3)).run()
        assertEquals(listOf(42, listOf("plugin", "notifyError", "{\"code\":3}")), dart)
    }

    @Test
    fun tokenRefreshReplacesTheToken() {
        val refresh = refresh("user", RefreshState.Result("new", 2_000_000_000, 3600, "gaming", 5L))
        // Permissions replace the old ones only when permissionsCalled is set.
        refresh.permissionsCalled.set(true)
        refresh.permissions = listOf("email")
        // The callback in the pair is called exactly once, so dart ends up with one entry.
        DeferredAction(28, arrayListOf(android.util.Pair(sdk.GraphRequestCallback { dart.onResult(it) }, sdk.GraphResponse(null))), GraphRequestBatch(listOf(refresh))).run()
        val token = manager.currentAccessToken!!
        // The absolute expiry is taken over the relative one.
        val expected = listOf(1, token, "new", listOf("email"), "gaming", Date(2_000_000_000_000L), Date(5000), false)
        // The new token is also cached, and the refresh flag is cleared. The expiry 2_000_000_000
        // seconds becomes Date(2_000_000_000_000L), and the data access time 5 becomes Date(5000).
        assertEquals(expected, listOf(dart.size, manager.cachedToken, token.token, token.permissions, token.graphDomain, token.expires, token.dataAccessExpirationTime, manager.tokenRefreshInProgress.get()))
    }

    @Test
    fun tokenRefreshKeepsPermissionsAndOtherUsers() {
        val start = System.currentTimeMillis()
        // An absolute expiry of 0 falls back to the relative 3600 seconds. Permissions are not
        // marked as called, and the null domain and data access time keep the old values.
        val refresh = refresh("user", RefreshState.Result("new", 0, 3600, null, null)).apply { permissions = listOf("email") }
        DeferredAction(28, arrayListOf<Any>(), GraphRequestBatch(listOf(refresh))).run()
        val token = manager.currentAccessToken!!
        assertEquals(listOf("new", listOf("a"), Date(3), "facebook", false), listOf(token.token, token.permissions, token.dataAccessExpirationTime, token.graphDomain, manager.tokenRefreshInProgress.get()))
        // Expects about one hour from the start, with up to a minute of slack for the time the
        // test takes.
        assertTrue(token.expires!!.time - start in 3_600_000L..3_660_000L)
        // A token for another user is now current. Applying the old refresh must leave it
        // untouched while still clearing the flag.
        val current = refresh("other", refresh.result).token
        DeferredAction(28, arrayListOf<Any>(), GraphRequestBatch(listOf(refresh))).run()
        assertEquals(listOf(current, false), listOf(manager.currentAccessToken, manager.tokenRefreshInProgress.get()))
    }

    @Test
    fun appEventIsQueuedAndFlushedLater() {
        queue("first")
        assertEquals("first", AppEventQueue.eventCollection.get(appevents.AppId("app"))!!.events.single().name)
        // The flush is scheduled about 15 seconds out; the range allows for the time that has
        // passed.
        assertTrue(AppEventQueue.scheduledFuture!!.getDelay(java.util.concurrent.TimeUnit.SECONDS) in 14..15)
    }

    @Test
    fun appEventsFlushRules() {
        val requests = java.util.concurrent.CopyOnWriteArrayList<String>()
        val server = HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/app/activities") {
                requests.add(it.requestBody.reader().readText())
                // Answers 200 with no body (length -1) and records each posted body.
                it.sendResponseHeaders(200, -1)
                it.close()
            }
            start()
        }
        SdkSettings.graphEndpoint = "http://127.0.0.1:" + server.address.port
        // Under behavior 2, even 101 queued events send nothing, and the originally scheduled
        // flush stays the same future.
        FlushSettings.flushBehavior = 2
        queue("first")
        val pending = AppEventQueue.scheduledFuture
        repeat(100) { queue("event") }
        assertEquals(listOf(101, 0, pending), listOf(AppEventQueue.eventCollection.eventCount(), requests.size, AppEventQueue.scheduledFuture))
        FlushSettings.flushBehavior = 1
        // Back under behavior 1, this 102nd event triggers one request carrying every queued
        // event, with the newest at index 101, and the queue is emptied.
        queue("last")
        val events = JSONObject(requests.single()).getJSONArray("custom_events")
        assertEquals(listOf(0, 102, "last"), listOf(AppEventQueue.eventCollection.eventCount(), events.length(), events.getJSONObject(101)["_eventName"]))
        // With AppEventQueue marked as crashing, queued events are not stored.
        CrashGuard.crashingClasses.add(AppEventQueue::class.java)
        queue("skipped")
        assertEquals(0, AppEventQueue.eventCollection.eventCount())
        server.stop(0)
    }
}
