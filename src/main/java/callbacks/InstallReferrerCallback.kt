/*
 * Turns the referrer service's setup outcome into a map for Dart; success, failure and disconnect
 * all end in MainActivity.finishReferrerRequest with the same flag, result and helper.
 */
package callbacks

import ai.renlaro.app.MainActivity
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref
import referrer.InstallReferrerHelper

/** Answers Dart once with the referrer details that the Play Store's service gives, or with null. */
class InstallReferrerCallback(
    private val helper: InstallReferrerHelper,
    private val completed: Ref.BooleanRef,
    private val result: MethodChannel.Result,
) {
    fun onSetupFinished(responseCode: Int) {
        // Details are read only for the OK code; any other code yields null.
        val details = if (responseCode == InstallReferrerHelper.OK) {
            try {
                val bundle = helper.getInstallReferrer()
                // Renames the service's snake_case keys to camelCase map keys.
                mapOf(
                    "installReferrer" to bundle.getString("install_referrer"),
                    "referrerClickTimestampSeconds" to bundle.getLong("referrer_click_timestamp_seconds"),
                    "installBeginTimestampSeconds" to bundle.getLong("install_begin_timestamp_seconds"),
                    "googlePlayInstantParam" to bundle.getBoolean("google_play_instant"),
                )
            } catch (e: Exception) {
                // An exception while reading gives null details instead of escaping.
                null
            }
        } else {
            null
        }
        MainActivity.finishReferrerRequest(completed, result, helper, details)
    }

    fun onServiceDisconnected() = MainActivity.finishReferrerRequest(completed, result, helper, null)
}
