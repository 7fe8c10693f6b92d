// Stand-in for Jetpack's OnBackPressedDispatcher: from API 33 it takes back presses from the activity's back-invoked dispatcher.
package androidx.activity

import android.app.Activity
import android.os.Build
import android.window.OnBackInvokedDispatcher

/**
 * Keeps no callbacks, unlike AndroidX's dispatcher.
 */
class OnBackPressedDispatcher {
    @JvmField
    var invoker: OnBackInvokedDispatcher? = null

    fun attach(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            invoker = activity.onBackInvokedDispatcher
        }
    }
}
