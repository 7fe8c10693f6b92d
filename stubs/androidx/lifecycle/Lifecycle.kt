// Stand-in for Jetpack's lifecycle registry: it keeps its observers and hands each event to them.
package androidx.lifecycle

/**
 * No removeObserver here, unlike AndroidX.
 */
class Lifecycle {
    private val observers = ArrayList<LifecycleEventObserver>()
    private var created = false

    /** Adds [observer]; one added after creation hears ON_CREATE at once. */
    fun addObserver(observer: LifecycleEventObserver) {
        observers.add(observer)
        if (created) {
            observer.onStateChanged(Event.ON_CREATE)
        }
    }

    fun dispatch(event: Event) {
        created = event == Event.ON_CREATE
        for (observer in observers.toList()) {
            observer.onStateChanged(event)
        }
    }

    enum class Event { ON_CREATE, ON_DESTROY }
}

/**
 * Gets no LifecycleOwner, unlike AndroidX's onStateChanged(source, event).
 */
fun interface LifecycleEventObserver {
    fun onStateChanged(event: Lifecycle.Event)
}
