// Stand-ins for Firebase Messaging's classes that the app's callbacks use.
package com.google.firebase.messaging

import android.content.Intent
import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.function.Consumer
import persistence.EventStore
import scheduling.EventUploader

/** Keeps the intents whose wakeful work is still running. */
object j0_2 {
    @JvmField
    val wakefulIntents: MutableSet<Intent> = HashSet()

    @JvmStatic
    fun c(intent: Intent) {
        synchronized(wakefulIntents) { wakefulIntents.remove(intent) }
    }
}

/** Work whose pending future is completed when its task ends. */
class l0_2 {
    @JvmField
    val b = CompletableFuture<Any?>()
}

/** The event store and the uploader that scheduled uploads use. */
class z(@JvmField val n: EventStore, @JvmField val o: EventUploader)

/** Hands each intent to its handler. */
class j_2(private val handler: Consumer<Intent?>) {
    fun a(intent: Intent?) = handler.accept(intent)
}

/** Produces a value from its callable. */
class s_2(private val callable: Callable<Any?>) {
    fun c(): Any? = callable.call()
}
