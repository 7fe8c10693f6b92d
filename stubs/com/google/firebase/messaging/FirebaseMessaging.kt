// Stand-ins for Firebase Messaging's classes that the app's callbacks use.
package com.google.firebase.messaging

import android.content.Intent
import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.function.Consumer
import persistence.EventStore
import scheduling.EventUploader

/** Keeps the intents whose wakeful work is still running. */
object WakeLockHolder {
    @JvmField
    val wakefulIntents: MutableSet<Intent> = HashSet()

    @JvmStatic
    fun completeWakefulIntent(intent: Intent) {
        // Releases no wake lock, unlike Firebase, which releases the one taken for the intent.
        synchronized(wakefulIntents) { wakefulIntents.remove(intent) }
    }
}

/** Work whose pending [future] is completed when its task ends. */
class PendingWork {
    @JvmField
    val future = CompletableFuture<Any?>()
}

/** The event store and the uploader that scheduled uploads use. */
class WorkInitializer(@JvmField val store: EventStore, @JvmField val uploader: EventUploader)

/** Hands each intent to its handler. */
class IntentHandler(private val handler: Consumer<Intent?>) {
    fun handle(intent: Intent?) = handler.accept(intent)
}

/** Fetches the token from its callable. */
class FirebaseMessaging(private val fetchToken: Callable<Any?>) {
    /**
     * Returns Any?, not Firebase's String.
     */
    fun blockingGetToken(): Any? = fetchToken.call()
}
