package c

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/** Kind 0, the only one used, hands the created activity to the back-press dispatcher. */
class f_2(@JvmField val kind: Int, private val dispatcher: x_2, private val activity: o) : LifecycleEventObserver {
    override fun onStateChanged(event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            dispatcher.a(activity)
        }
    }
}
