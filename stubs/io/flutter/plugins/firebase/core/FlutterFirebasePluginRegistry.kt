// Stand-in for the Firebase plug-in registry.
package io.flutter.plugins.firebase.core

import com.google.firebase.FirebaseApp
import tasks.CompletionSource

object FlutterFirebasePluginRegistry {
    @JvmStatic
    fun complete(app: FirebaseApp?, source: CompletionSource?) {
        source?.setResult(app)
    }
}
