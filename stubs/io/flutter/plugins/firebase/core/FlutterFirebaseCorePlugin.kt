// Stand-in for the Firebase core plug-in.
package io.flutter.plugins.firebase.core

import tasks.CompletionSource
import tasks.PendingTask

object FlutterFirebaseCorePlugin {
    @JvmStatic
    fun answer(result: GeneratedAndroidFirebaseCore.VoidResult, task: PendingTask) {
        val error = task.exception
        if (error == null) result.success() else result.error(error)
    }

    @JvmStatic
    fun answer(result: GeneratedAndroidFirebaseCore.Result<Any?>, task: PendingTask) {
        val error = task.exception
        if (error == null) result.success(task.result) else result.error(error)
    }

    @JvmStatic
    fun complete(appName: String?, source: CompletionSource?) {
        source?.setResult(appName)
    }
}
