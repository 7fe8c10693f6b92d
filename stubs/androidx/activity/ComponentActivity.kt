// Stand-in for Jetpack's ComponentActivity: an activity whose lifecycle hands its events to observers.
package androidx.activity

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Lifecycle

open class ComponentActivity : Activity() {
    /**
     * Dispatches only ON_CREATE and ON_DESTROY, unlike AndroidX.
     */
    val lifecycle = Lifecycle()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.dispatch(Lifecycle.Event.ON_CREATE)
    }

    override fun onDestroy() {
        lifecycle.dispatch(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }
}
