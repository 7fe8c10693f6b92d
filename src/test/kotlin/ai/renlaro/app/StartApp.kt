/*
 * Launches MainActivity under Robolectric with a Play Store install source and a fake referrer
 * service in place. It then sends five install_source calls in turn and prints each reply. It
 * asserts nothing; its output shows what each method answers, openStore included.
 */
package ai.renlaro.app

import android.os.Bundle
import android.os.Looper
import com.google.android.finsky.externalreferrer.GetInstallReferrerService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import referrer.InstallReferrerHelper

/** The start: launches MainActivity, plays the host's part, sends each channel method the way Dart does and prints the answers. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val application = RuntimeEnvironment.getApplication()
        // Both installer arguments name the Play Store, so installerPackage has a non-null answer
        // to give.
        shadowOf(application.packageManager)
            .setInstallSourceInfo(application.packageName, "com.android.vending", "com.android.vending")
        val details = Bundle().apply {
            putString("install_referrer", "utm_source=example&utm_medium=start")
            putLong("referrer_click_timestamp_seconds", 1765000000L)
            putLong("install_begin_timestamp_seconds", 1765000060L)
            putBoolean("google_play_instant", false)
        }
        shadowOf(application).setComponentNameAndServiceForBindService(
            InstallReferrerHelper.SERVICE, GetInstallReferrerService(application.packageName, details)
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine!!.dartExecutor.binaryMessenger
        val calls = listOf(
            MethodCall("installerPackage", null),
            MethodCall("installReferrer", null),
            MethodCall("metaCollecting", mapOf("allowed" to true)),
            MethodCall("metaCollecting", mapOf("allowed" to false)),
            MethodCall("openStore", null),
        )
        for (call in calls) {
            // Appends the arguments' text when there are any. The first metaCollecting call is
            // labelled metaCollecting{allowed=true}, while installerPackage is labelled just
            // installerPackage.
            val label = call.method + (call.arguments ?: "")
            // The reply object prints instead of asserting, so errors and unknown methods show up
            // in the output rather than failing the run.
            messenger.send("ai.renlaro.app/install_source", call, object : MethodChannel.Result {
                override fun success(result: Any?) = println("$label -> $result")

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                    println("$label -> error $errorCode: $errorMessage")

                override fun notImplemented() = println("$label -> not implemented")
            })
            // Draining the main looper after each send lets that call's reply print before the
            // next call goes out.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
