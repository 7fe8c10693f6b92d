package c

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Lifecycle

/** An activity whose lifecycle hands its events to observers. */
open class o : Activity() {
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
