// Stand-in for the Firebase plug-in registry: it completes the source that it is given with the app.
package io.flutter.plugins.firebase.core

import tasks.CompletionSource

object FlutterFirebasePluginRegistry {
    @JvmStatic
    fun b(app: r6.f_2?, source: CompletionSource?) {
        source?.setResult(app)
    }
}
