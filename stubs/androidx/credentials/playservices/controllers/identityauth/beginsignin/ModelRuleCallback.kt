// Stand-in for a callback merged into Jetpack's sign-in package; kind 13, the only one used, readies a model task.
package androidx.credentials.playservices.controllers.identityauth.beginsignin

import java.io.File
import model.Model
import model.ModelTask
import support.DownloadCallback

class ModelRuleCallback(@JvmField val kind: Int, private val task: ModelTask, private val model: Model) : DownloadCallback {
    /** Sets the model and the rule file on the task, then runs the task's completion. */
    override fun onDownloaded(file: File) {
        task.model = model
        task.ruleFile = file
        task.completion.run()
    }
}
