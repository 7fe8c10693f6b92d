/*
 * Locates the models folder under filesDir and creates any missing folders with mkdirs on every
 * call.
 */
package model

import java.io.File
import sdk.SdkSettings

object ModelStore {
    /** The models' folder under the app's files directory, or null before the SDK has the app's context. */
    @JvmStatic
    fun directory(): File? {
        val context = SdkSettings.applicationContext ?: return null
        return File(context.filesDir, "models").apply { mkdirs() }
    }
}
