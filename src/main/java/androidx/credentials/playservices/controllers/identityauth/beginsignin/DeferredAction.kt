package androidx.credentials.playservices.controllers.identityauth.beginsignin

import android.content.Intent
import android.media.MediaFormat
import android.util.Pair

import androidx.credentials.playservices.controllers.identityauth.createpassword.CredentialProviderCreatePasswordController
import androidx.credentials.playservices.controllers.identityauth.createpublickeycredential.CredentialProviderCreatePublicKeyCredentialController
import androidx.credentials.playservices.controllers.identityauth.getsigninintent.CredentialProviderGetSignInIntentController
import androidx.credentials.playservices.controllers.identitycredentials.createdigitalcredential.CreateDigitalCredentialController
import androidx.credentials.playservices.controllers.identitycredentials.createpasswordcredential.CreatePasswordCredentialController
import androidx.credentials.playservices.controllers.identitycredentials.createpublickeycredential.CreatePublicKeyCredentialController
import androidx.fragment.app.r0

import com.razorpay.razorpay_flutter.RazorpayDelegate

import crash.CrashGuard

import i0.m_2
import i0.x_2

import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import io.flutter.plugins.webviewflutter.JavaScriptChannel

import j0.k_2

import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import k2.l_2

import kotlin.jvm.internal.Ref

import l2.t_2
import l2.u_2

import org.json.JSONObject

import recording.EncoderFormat
import recording.PcmRecorder
import recording.RecordEventsHandler
import recording.RecordState
import recording.RecordStateHandler
import recording.RecordThread
import recording.WavEncoder

import tasks.CompletionSource

/** Runs one of several deferred actions, chosen by [kind], on [target] and [argument]. */
public class DeferredAction(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val argument: Any?) : Runnable {
    override fun run() {
        // Values 0 to 28 select a case; any other value, including negatives, falls to the else
        // branch, so target and argument must have the types that branch casts to.
        when (kind) {
            0 -> CredentialProviderBeginSignInController.l(target as CredentialProviderBeginSignInController?, argument as j0.j_2?)
            1 -> CredentialProviderBeginSignInController.f(target as CredentialProviderBeginSignInController?, argument as x_2?)
            2 -> CredentialProviderBeginSignInController.m(target as CredentialProviderBeginSignInController?, argument as Ref.ObjectRef<Any?>?)
            3 -> CredentialProviderCreatePasswordController.f(target as CredentialProviderCreatePasswordController?, argument as i0.c_2?)
            4 -> CredentialProviderCreatePublicKeyCredentialController.h(target as CredentialProviderCreatePublicKeyCredentialController?, argument as i0.c_2?)
            5 -> CredentialProviderGetSignInIntentController.q(target as CredentialProviderGetSignInIntentController?, argument as j0.j_2?)
            6 -> CredentialProviderGetSignInIntentController.o(target as CredentialProviderGetSignInIntentController?, argument as Ref.ObjectRef<Any?>?)
            7 -> CredentialProviderGetSignInIntentController.u(target as CredentialProviderGetSignInIntentController?, argument as x_2?)
            8 -> CredentialProviderGetSignInIntentController.h(target as CredentialProviderGetSignInIntentController?, argument as k_2?)
            9 -> CreateDigitalCredentialController.c(target as CreateDigitalCredentialController?, argument as i0.c_2?)
            10 -> CreatePasswordCredentialController.i(target as CreatePasswordCredentialController?, argument as i0.c_2?)
            11 -> CreatePublicKeyCredentialController.f(target as m_2?, argument as j0.d_2?)
            12 -> CreatePublicKeyCredentialController.e(target as CreatePublicKeyCredentialController?, argument as i0.c_2?)
            13 -> {
                val activity: c.o = target as r0
                val dispatcher = argument as c.x_2
                activity.lifecycle.a(c.f_2(0, dispatcher, activity))
            }
            14 -> {
                val first = target as String?
                val second = argument as String
                c3.h_2.p
                c3.a_2.j(first, second, FloatArray(0))
            }
            15 -> {
                // Records audio and feeds it to the encoder until recording stops.
                val recordThread = target as RecordThread
                val startedLatch = argument as CountDownLatch
                var recorder: PcmRecorder? = null
                var encoder: WavEncoder? = null
                try {
                    val created = EncoderFormat.create(recordThread.config, recordThread)
                    val createdEncoder = created.encoder as WavEncoder
                    val mediaFormat = created.format as MediaFormat
                    recorder = PcmRecorder(recordThread.config, mediaFormat)
                    recorder.audioRecord.startRecording()
                    // encoder is assigned only after recording starts, so if creation or
                    // startRecording throws, finish receives a null encoder, and possibly a null
                    // recorder.
                    encoder = createdEncoder
                    encoder.start()
                    recordThread.recorder = recorder
                    recordThread.reportRecording()
                    startedLatch.countDown()
                    while (recordThread.isRecording()) {
                        // While paused, PAUSE is reported and the thread blocks on resumeSignal;
                        // after release the loop rechecks isRecording() before reading again.
                        if (recordThread.thread != null && recordThread.paused.get()) {
                            recordThread.listener.stateHandler.sendState(RecordState.PAUSE)
                            recordThread.resumeSignal.acquire()
                            continue
                        }
                        val buffer = recorder.read()
                        // Empty reads are skipped rather than passed to the encoder.
                        if (buffer.size == 0) {
                            continue
                        }
                        encoder.encode(buffer)
                    }
                } catch (e: Exception) {
                    recordThread.listener.onError(e)
                } finally {
                    startedLatch.countDown()
                    recordThread.recorder = null
                    recordThread.finish(recorder, encoder)
                }
            }
            16 -> {
                (target as com.google.firebase.messaging.j_2).a(argument as Intent?)
            }
            17 -> {
                val source = target as com.google.firebase.messaging.s_2
                val completion = argument as CompletionSource
                try {
                    completion.setResult(source.c())
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }
            18 -> {
                RazorpayDelegate.a(target as RazorpayDelegate?, argument as String?)
            }
            19 -> {
                val handler = target as RecordEventsHandler
                val error = argument as Exception
                val sink = handler.eventSink
                sink?.error("-1", error.message, error)
            }
            20 -> {
                val handler = target as RecordEventsHandler
                val bytes = argument as ByteArray
                val sink = handler.eventSink
                sink?.success(bytes)
            }
            21 -> {
                val handler = target as RecordStateHandler
                val state = argument as RecordState
                val sink = handler.eventSink
                sink?.success(state.id)
            }
            22 -> {
                val handler = target as RecordStateHandler
                val error = argument as Exception
                val sink = handler.eventSink
                sink?.error("-1", error.message, error)
            }
            23 -> {
                FlutterFirebaseCorePlugin.m(target as String?, argument as CompletionSource?)
            }
            24 -> {
                FlutterFirebasePluginRegistry.b(target as r6.f_2?, argument as CompletionSource?)
            }
            25 -> {
                JavaScriptChannel.a(target as JavaScriptChannel?, argument as String?)
            }
            26 -> {
                val handler = target as k2.a_2
                val value = argument
                handler.b.success(value)
            }
            27 -> {
                val plugin = target as l_2
                val error = argument as JSONObject
                val channel = plugin.m
                channel?.invokeMethod("notifyError", error.toString())
            }
            28 -> {
                // Delivers the request callbacks, then applies refreshed token results.
                val callbacks = target as ArrayList<*>
                val batch = argument as t_2
                val size = callbacks.size
                for (index in 0 until size) {
                    val pair = callbacks[index] as Pair<*, *>
                    (pair.first as l2.n).a(pair.second as u_2)
                }
                val batchCallbacks = batch.o
                val callbackCount = batchCallbacks.size
                for (index in 0 until callbackCount) {
                    val refreshState = batchCallbacks[index] as l2.d_2
                    val refreshResult = refreshState.a
                    val token = refreshState.b
                    val permissionsCalled = refreshState.c
                    val permissions = refreshState.d
                    val declinedPermissions = refreshState.e
                    val expiredPermissions = refreshState.f
                    val refreshInProgress = refreshState.g.d
                    val newAccessToken = refreshResult.a
                    val expiresAt = refreshResult.b
                    val dataAccessExpirationTime = refreshResult.e as Long?
                    val graphDomain = refreshResult.d

                    // The finally block also runs on each continue, so the refresh-in-progress
                    // flag is always cleared, even when the result is discarded.
                    try {
                        val manager = l2.e_2.f
                        if (manager.n().c == null) {
                            continue
                        }
                        val current = manager.n().c
                        // A result is dropped if the current token is gone or its t no longer
                        // matches, so a stale refresh cannot overwrite a token set in the
                        // meantime.
                        if (current?.t != token.t) {
                            continue
                        }
                        // Permission lists are replaced only when the permissions call ran;
                        // otherwise the token keeps its own lists.
                        if (permissionsCalled.get() || newAccessToken != null || expiresAt != 0) {
                            var expires: Date? = token.l
                            // Absolute expiry b takes precedence over relative c, both in seconds;
                            // for example c = 3600 gives now plus 3,600,000 ms. The 1000L factor
                            // widens to Long before multiplying, so large second counts do not
                            // overflow Int.
                            if (refreshResult.b != 0) {
                                expires = Date(refreshResult.b * 1000L)
                            } else if (refreshResult.c != 0) {
                                expires = Date(Date().time + refreshResult.c * 1000L)
                            }
                            l2.a_2.w
                            val refreshedToken = l2.a_2(
                                newAccessToken ?: token.p,
                                token.s,
                                token.t,
                                if (permissionsCalled.get()) permissions else token.m,
                                if (permissionsCalled.get()) declinedPermissions else token.n,
                                if (permissionsCalled.get()) expiredPermissions else token.o,
                                token.q,
                                expires,
                                Date(),
                                if (dataAccessExpirationTime != null) Date(dataAccessExpirationTime * 1000L) else token.u,
                                graphDomain ?: token.v
                            )
                            manager.n().c(refreshedToken, true)
                        }
                    } finally {
                        refreshInProgress.set(false)
                    }
                }
            }
            else -> {
                val appId = target as m2.b_2?
                val event = argument as m2.e_2
                // Nothing runs once j_2 is recorded in CrashGuard; any Throwable is handed to
                // CrashGuard instead of escaping the runnable.
                if (!CrashGuard.crashingClasses.contains(m2.j_2::class.java)) {
                    try {
                        val events = m2.j_2.a
                        // h and the event call run under the lock on the shared collection.
                        synchronized(events) {
                            val state = events.h(appId)
                            state?.a(event)
                        }
                        m2.l_2.c
                        // With more than 100 entries and e() not 2, d(5) is called at once;
                        // otherwise d is scheduled once, 15 seconds later, and a pending schedule
                        // is never replaced.
                        if (l7.a_2.e() != 2 && m2.j_2.a.g() > 100) {
                            m2.j_2.d(5)
                        } else if (m2.j_2.c == null) {
                            m2.j_2.c = m2.j_2.b.schedule(m2.j_2.d, 15L, TimeUnit.SECONDS)
                        }
                    } catch (th: Throwable) {
                        CrashGuard.handleThrowable(m2.j_2::class.java, th)
                    }
                }
            }
        }
    }
}
