package c

import android.app.Activity
import android.os.Build
import android.window.OnBackInvokedDispatcher

/** Dispatches back presses; from API 33 it takes them from the activity's back-invoked dispatcher. */
class x_2 {
    @JvmField
    var invoker: OnBackInvokedDispatcher? = null

    fun a(activity: Activity) {
        if (Build.VERSION.SDK_INT >= 33) {
            invoker = activity.onBackInvokedDispatcher
        }
    }
}
