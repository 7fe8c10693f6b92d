/*
 * Defers one of many small actions until the runnable is run. kind chooses the action, and target
 * and argument are cast to the types that action expects, so a mismatched pair throws
 * ClassCastException when run. Most kinds forward the pair to a credential controller, a plugin or
 * an event sink. A few do real work in place: a loop that records audio into a WAV encoder until
 * recording stops, a blocking token fetch that settles a CompletionSource, delivery of Graph
 * responses followed by access-token refresh, and queuing an app event with an immediate or
 * scheduled flush.
 */
package androidx.credentials.playservices.controllers.identityauth.beginsignin

import android.content.Intent
import android.media.MediaFormat
import android.util.Pair

import androidx.activity.BackDispatcherObserver
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.credentials.playservices.controllers.identityauth.createpassword.CredentialProviderCreatePasswordController
import androidx.credentials.playservices.controllers.identityauth.createpublickeycredential.CredentialProviderCreatePublicKeyCredentialController
import androidx.credentials.playservices.controllers.identityauth.getsigninintent.CredentialProviderGetSignInIntentController
import androidx.credentials.playservices.controllers.identitycredentials.createdigitalcredential.CreateDigitalCredentialController
import androidx.credentials.playservices.controllers.identitycredentials.createpasswordcredential.CreatePasswordCredentialController
import androidx.credentials.playservices.controllers.identitycredentials.createpublickeycredential.CreatePublicKeyCredentialController
import androidx.fragment.app.FragmentActivity

import appevents.AppEvent
import appevents.AppEventQueue
import appevents.AppId
import appevents.FlushSettings

import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.IntentHandler
import com.razorpay.razorpay_flutter.RazorpayDelegate

import crash.CrashGuard

import credentials.CreateCredentialException
import credentials.CreateCredentialResponse
import credentials.GetCredentialException
import credentials.GetCredentialResponse
import credentials.PublicKeyCredentialRequest
import credentials.SignInIntentResponse

import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import io.flutter.plugins.webviewflutter.JavaScriptChannel

import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

import org.json.JSONObject

import plugins.ErrorReportingPlugin
import plugins.PendingCall

import recording.EncoderFormat
import recording.PcmRecorder
import recording.RecordEventsHandler
import recording.RecordState
import recording.RecordStateHandler
import recording.RecordThread
import recording.WavEncoder

import sdk.AccessToken
import sdk.AccessTokenManager
import sdk.GraphRequestBatch
import sdk.GraphRequestCallback
import sdk.GraphResponse
import sdk.RefreshState

import tasks.CompletionSource

/** Runs one of several deferred actions, chosen by [kind], on [target] and [argument]. */
class DeferredAction(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val argument: Any?) : Runnable {
    override fun run() {
        // Values 0 to 28 select a case; any other value, including negatives, falls to the else
        // branch, so target and argument must have the types that branch casts to.
        when (kind) {
            // Kinds 0 to 12 forward to a credential controller's onResponse or onError; the casts
            // are nullable, so a null target or argument reaches the handler rather than failing
            // here.
            0 -> CredentialProviderBeginSignInController.onResponse(target as CredentialProviderBeginSignInController?, argument as GetCredentialResponse?)
            1 -> CredentialProviderBeginSignInController.onError(target as CredentialProviderBeginSignInController?, argument as GetCredentialException?)
            // Kind 2 passes the Ref holder itself, while kind 1 passes the exception.
            2 -> CredentialProviderBeginSignInController.onError(target as CredentialProviderBeginSignInController?, argument as Ref.ObjectRef<Any?>?)
            3 -> CredentialProviderCreatePasswordController.onError(target as CredentialProviderCreatePasswordController?, argument as CreateCredentialException?)
            4 -> CredentialProviderCreatePublicKeyCredentialController.onError(target as CredentialProviderCreatePublicKeyCredentialController?, argument as CreateCredentialException?)
            5 -> CredentialProviderGetSignInIntentController.onResponse(target as CredentialProviderGetSignInIntentController?, argument as GetCredentialResponse?)
            6 -> CredentialProviderGetSignInIntentController.onError(target as CredentialProviderGetSignInIntentController?, argument as Ref.ObjectRef<Any?>?)
            7 -> CredentialProviderGetSignInIntentController.onError(target as CredentialProviderGetSignInIntentController?, argument as GetCredentialException?)
            8 -> CredentialProviderGetSignInIntentController.onResponse(target as CredentialProviderGetSignInIntentController?, argument as SignInIntentResponse?)
            9 -> CreateDigitalCredentialController.onError(target as CreateDigitalCredentialController?, argument as CreateCredentialException?)
            10 -> CreatePasswordCredentialController.onError(target as CreatePasswordCredentialController?, argument as CreateCredentialException?)
            // Unlike its neighbours, kind 11 takes the request as its target rather than a
            // controller.
            11 -> CreatePublicKeyCredentialController.onResponse(target as PublicKeyCredentialRequest?, argument as CreateCredentialResponse?)
            12 -> CreatePublicKeyCredentialController.onError(target as CreatePublicKeyCredentialController?, argument as CreateCredentialException?)
            13 -> {
                // The target must be a FragmentActivity and the argument a non-null dispatcher;
                // the observer added here then follows the activity's lifecycle.
                val activity: ComponentActivity = target as FragmentActivity
                val dispatcher = argument as OnBackPressedDispatcher
                activity.lifecycle.addObserver(BackDispatcherObserver(0, dispatcher, activity))
            }
            14 -> {
                // The first string may be null, but the argument cast is non-null, so a null
                // argument throws before the call.
                val first = target as String?
                val second = argument as String
                c3.a_2.j(first, second, FloatArray(0))
            }
            15 -> {
                // Records audio and feeds it to the encoder until recording stops.
                val recordThread = target as RecordThread
                // Another thread may be waiting on this latch for recording to start; it is
                // counted down on success and again in finally.
                val startedLatch = argument as CountDownLatch
                var recorder: PcmRecorder? = null
                var encoder: WavEncoder? = null
                try {
                    val created = EncoderFormat.create(recordThread.config, recordThread)
                    // The created pair must hold a WavEncoder and a MediaFormat, or the casts
                    // throw and the error reaches the listener.
                    val createdEncoder = created.encoder as WavEncoder
                    val mediaFormat = created.format as MediaFormat
                    recorder = PcmRecorder(recordThread.config, mediaFormat)
                    recorder.audioRecord.startRecording()
                    // encoder is assigned only after recording starts, so if creation or
                    // startRecording throws, finish receives a null encoder, and possibly a null
                    // recorder.
                    encoder = createdEncoder
                    encoder.start()
                    // The recorder is published on the thread only once recording and encoding
                    // have both started, and it is cleared again in finally.
                    recordThread.recorder = recorder
                    recordThread.reportRecording()
                    startedLatch.countDown()
                    // isRecording is checked before every read, so a stop request takes effect
                    // between buffers.
                    while (recordThread.isRecording()) {
                        // While paused, PAUSE is reported and the thread blocks on resumeSignal;
                        // after release the loop rechecks isRecording() before reading again.
                        if (recordThread.thread != null && recordThread.paused.get()) {
                            recordThread.listener.stateHandler.sendState(RecordState.PAUSE)
                            recordThread.resumeSignal.acquire()
                            continue
                        }
                        // Each pass reads one buffer; the loop ends only when isRecording turns
                        // false or a read or encode throws.
                        val buffer = recorder.read()
                        // Empty reads are skipped rather than passed to the encoder.
                        if (buffer.size == 0) {
                            continue
                        }
                        // Only non-empty buffers reach the encoder, in the order they were read.
                        encoder.encode(buffer)
                    }
                } catch (e: Exception) {
                    // Exceptions are reported to the listener; an Error is not caught here, though
                    // finally still runs.
                    recordThread.listener.onError(e)
                } finally {
                    // Counting down here as well releases a waiting thread even when setup throws
                    // before the countDown above.
                    startedLatch.countDown()
                    recordThread.recorder = null
                    // finish gets whatever was created, after the thread's recorder field is
                    // already cleared.
                    recordThread.finish(recorder, encoder)
                }
            }
            // The intent may be null and is passed to the handler unchanged.
            16 -> {
                (target as IntentHandler).handle(argument as Intent?)
            }
            17 -> {
                val source = target as FirebaseMessaging
                val completion = argument as CompletionSource
                // blockingGetToken blocks the thread running this action; any Exception it throws
                // fails the CompletionSource instead of escaping run.
                try {
                    completion.setResult(source.blockingGetToken())
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }
            18 -> {
                // Both casts are nullable, so null values are passed on to reply.
                RazorpayDelegate.reply(target as RazorpayDelegate?, argument as String?)
            }
            19 -> {
                val handler = target as RecordEventsHandler
                val error = argument as Exception
                val sink = handler.eventSink
                // Errors are sent with code -1 and the exception's message; with no sink attached
                // the error is dropped.
                sink?.error("-1", error.message, error)
            }
            20 -> {
                val handler = target as RecordEventsHandler
                val bytes = argument as ByteArray
                val sink = handler.eventSink
                // Recorded bytes are dropped when no event sink is attached.
                sink?.success(bytes)
            }
            21 -> {
                val handler = target as RecordStateHandler
                val state = argument as RecordState
                val sink = handler.eventSink
                // The state goes out as its id, not as the enum itself, and is dropped when no
                // sink is attached.
                sink?.success(state.id)
            }
            22 -> {
                val handler = target as RecordStateHandler
                val error = argument as Exception
                val sink = handler.eventSink
                sink?.error("-1", error.message, error)
            }
            23 -> {
                FlutterFirebaseCorePlugin.complete(target as String?, argument as CompletionSource?)
            }
            24 -> {
                FlutterFirebasePluginRegistry.complete(target as FirebaseApp?, argument as CompletionSource?)
            }
            25 -> {
                JavaScriptChannel.postMessage(target as JavaScriptChannel?, argument as String?)
            }
            26 -> {
                val handler = target as PendingCall
                // The argument becomes the success value as it is, null included.
                handler.result.success(argument)
            }
            27 -> {
                val plugin = target as ErrorReportingPlugin
                val error = argument as JSONObject
                val channel = plugin.channel
                // The error is sent as its JSON text, and nothing is sent when the plugin has no
                // channel.
                channel?.invokeMethod("notifyError", error.toString())
            }
            28 -> {
                // Delivers the request callbacks, then applies refreshed token results.
                val callbacks = target as ArrayList<*>
                // Every response reaches the callback paired with it, in list order, before any
                // token refresh below is applied.
                val batch = argument as GraphRequestBatch
                val size = callbacks.size
                for (index in 0 until size) {
                    // Each pair holds a callback first and its response second.
                    val pair = callbacks[index] as Pair<*, *>
                    (pair.first as GraphRequestCallback).onCompleted(pair.second as GraphResponse)
                }
                val batchCallbacks = batch.callbacks
                val callbackCount = batchCallbacks.size
                for (index in 0 until callbackCount) {
                    // Each element of the batch's callbacks must be a RefreshState; states are
                    // applied one at a time in list order, so a later one can overwrite an earlier
                    // one.
                    val refreshState = batchCallbacks[index] as RefreshState
                    val refreshResult = refreshState.result
                    val token = refreshState.token
                    val permissionsCalled = refreshState.permissionsCalled
                    val permissions = refreshState.permissions
                    val declinedPermissions = refreshState.declinedPermissions
                    val expiredPermissions = refreshState.expiredPermissions
                    // The flag is captured before the try, so finally clears it for every state,
                    // whether applied, skipped or failed.
                    val refreshInProgress = refreshState.manager.tokenRefreshInProgress
                    val newAccessToken = refreshResult.accessToken
                    val expiresAt = refreshResult.expiresAt
                    val dataAccessExpirationTime = refreshResult.dataAccessExpirationTime
                    val graphDomain = refreshResult.graphDomain

                    // The finally block also runs on each continue, so the refresh-in-progress
                    // flag is always cleared, even when the result is discarded.
                    try {
                        val manager = AccessTokenManager
                        if (manager.getInstance().currentAccessToken == null) {
                            continue
                        }
                        val current = manager.getInstance().currentAccessToken
                        // A result is dropped if the current token is gone or its user id no
                        // longer matches, so a stale refresh cannot overwrite a token set in
                        // the meantime.
                        if (current?.userId != token.userId) {
                            continue
                        }
                        // Permission lists are replaced only when the permissions call ran;
                        // otherwise the token keeps its own lists.
                        if (permissionsCalled.get() || newAccessToken != null || expiresAt != 0) {
                            var expires: Date? = token.expires
                            // Absolute expiresAt takes precedence over relative expiresIn, both in
                            // seconds; for example expiresIn = 3600 gives now plus 3,600,000 ms.
                            // The 1000L factor widens to Long before multiplying, so large second
                            // counts do not overflow Int.
                            if (refreshResult.expiresAt != 0) {
                                expires = Date(refreshResult.expiresAt * 1000L)
                            } else if (refreshResult.expiresIn != 0) {
                                expires = Date(Date().time + refreshResult.expiresIn * 1000L)
                            }
                            // Every field the result lacks falls back to the old token, and the
                            // refresh time is set to now; dataAccessExpirationTime is in seconds,
                            // so 60 becomes 60,000 ms.
                            val refreshedToken = AccessToken(
                                newAccessToken ?: token.token,
                                token.applicationId,
                                token.userId,
                                if (permissionsCalled.get()) permissions else token.permissions,
                                if (permissionsCalled.get()) declinedPermissions else token.declinedPermissions,
                                if (permissionsCalled.get()) expiredPermissions else token.expiredPermissions,
                                token.source,
                                expires,
                                Date(),
                                if (dataAccessExpirationTime != null) Date(dataAccessExpirationTime * 1000L) else token.dataAccessExpirationTime,
                                graphDomain ?: token.graphDomain
                            )
                            manager.getInstance().setCurrentAccessToken(refreshedToken, true)
                        }
                    } finally {
                        refreshInProgress.set(false)
                    }
                }
            }
            else -> {
                // A null AppId is looked up like any other key; when no state exists for it the
                // event is dropped, but the flush check below still runs.
                val appId = target as AppId?
                val event = argument as AppEvent
                // Nothing runs once AppEventQueue is recorded in CrashGuard; any Throwable is handed
                // to CrashGuard instead of escaping the runnable.
                if (!CrashGuard.crashingClasses.contains(AppEventQueue::class.java)) {
                    try {
                        val events = AppEventQueue.eventCollection
                        // get and addEvent run under the lock on the shared collection.
                        synchronized(events) {
                            // get and addEvent run under one lock, so no other code holding that
                            // lock can change the collection between them.
                            val state = events.get(appId)
                            state?.addEvent(event)
                        }
                        // With more than 100 events and a flush behavior other than 2, flush(5) runs
                        // at once; otherwise the flush is scheduled once, 15 seconds later, and a
                        // pending schedule is never replaced.
                        if (FlushSettings.getFlushBehavior() != 2 && AppEventQueue.eventCollection.eventCount() > 100) {
                            // The flush runs on the thread that runs this action.
                            AppEventQueue.flush(5)
                        } else if (AppEventQueue.scheduledFuture == null) {
                            // Storing the future is what lets later events see that a flush is
                            // already scheduled.
                            AppEventQueue.scheduledFuture = AppEventQueue.executor.schedule(AppEventQueue.flushRunnable, 15L, TimeUnit.SECONDS)
                        }
                    } catch (th: Throwable) {
                        CrashGuard.handleThrowable(AppEventQueue::class.java, th)
                    }
                }
            }
        }
    }
}
