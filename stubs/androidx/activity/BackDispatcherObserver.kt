// Stand-in for ComponentActivity's lifecycle observer; kind 0, the only one used, hands the created activity to the back-press dispatcher.
package androidx.activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class BackDispatcherObserver(
    @JvmField val kind: Int,
    private val dispatcher: OnBackPressedDispatcher,
    private val activity: ComponentActivity,
) : LifecycleEventObserver {
    override fun onStateChanged(event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            dispatcher.attach(activity)
        }
    }
}
