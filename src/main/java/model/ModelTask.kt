/*
 * Bundles a use case's version, optional rule URI and completion; model and ruleFile start as
 * null.
 */
package model

import java.io.File

/** A use case that runs once its model and rule file are ready. */
class ModelTask(
    @JvmField val useCase: String,
    @JvmField val versionId: Int,
    @JvmField val ruleUri: String?,
    @JvmField val completion: Runnable,
) {
    @JvmField
    var model: Model? = null

    @JvmField
    var ruleFile: File? = null
}
