// Stand-in for the Firebase core plug-in's generated Pigeon results.
package io.flutter.plugins.firebase.core

class GeneratedAndroidFirebaseCore {
    interface Result<T> {
        fun success(result: T)

        fun error(error: Throwable)
    }

    interface VoidResult {
        fun success()

        fun error(error: Throwable)
    }
}
