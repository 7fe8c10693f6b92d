/*
 * Fetches a URL into a local file on the calling thread and then hands the file on.
 */
package support

import android.util.Log
import java.io.File
import java.io.IOException
import java.net.URL

fun interface DownloadCallback {
    fun onDownloaded(file: File)
}

/** Copies [uri] into [file] and then hands the file to [callback]; a failed download is logged and dropped. */
class DownloadTask(private val uri: String, private val file: File, private val callback: DownloadCallback) {
    fun execute() {
        try {
            URL(uri).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        } catch (e: IOException) {
            Log.w("DownloadTask", "Could not download $uri", e)
            file.delete()
            return
        }
        callback.onDownloaded(file)
    }
}
