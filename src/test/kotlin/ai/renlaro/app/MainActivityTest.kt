/*
 * Drives MainActivity's install_source method channel under Robolectric, sending each call through
 * the Flutter engine's messenger as Dart would and checking the single reply. The tests cover the
 * installer package, the install referrer read through a shadowed service, consent to SDK data
 * collection and its refusal, an unknown method and the splash exit listener. Each test sets the
 * shared SDK and user state it relies on itself, and cancelFlush stops any event flush a test
 * scheduled.
 */
package ai.renlaro.app

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.window.SplashScreenView
import appevents.AppEventsSupport
import appevents.UserIdStore
import callbacks.SplashExitListener
import com.google.android.finsky.externalreferrer.GetInstallReferrerService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import referrer.InstallReferrerHelper
import sdk.SdkSettings
import userdata.UserDataReset

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /** Dart's side of one call: it fails on a second answer. */
    class Answer : MethodChannel.Result {
        /**
         * Counts success and not-implemented replies so that send can require exactly one. An
         * error reply fails the test at once.
         */
        var answers = 0
        var value: Any? = null
        var notImplemented = false

        override fun success(result: Any?) {
            answers++
            value = result
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = throw AssertionError(errorCode)

        override fun notImplemented() {
            answers++
            notImplemented = true
        }
    }

    private val application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun send(method: String, arguments: Any? = null): Answer {
        val answer = Answer()
        activity.flutterEngine!!.dartExecutor.binaryMessenger
            .send("ai.renlaro.app/install_source", MethodCall(method, arguments), answer)
        // Running the work queued on the main looper lets replies posted there arrive before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // Blocks until an empty task submitted to the app-events executor has run, giving work the
        // call queued there time to finish. With no executor, this step is skipped.
        AppEventsSupport.getExecutor()?.submit {}?.get()
        assertEquals(1, answer.answers)
        return answer
    }

    @After
    fun cancelFlush() {
        // false lets a flush that is already running finish. Clearing the field keeps the next
        // test from seeing this test's schedule.
        appevents.AppEventQueue.scheduledFuture?.cancel(false)
        appevents.AppEventQueue.scheduledFuture = null
    }

    @Test
    fun installerPackageAnswersTheInstallerOrNull() {
        // With no install source recorded, the answer is null.
        assertNull(send("installerPackage").value)
        shadowOf(application.packageManager).setInstallSourceInfo(application.packageName, "com.android.vending", "com.android.vending")
        assertEquals("com.android.vending", send("installerPackage").value)
    }

    @Test
    fun installReferrerAnswersTheServiceDetailsOnceAndUnbinds() {
        val details = Bundle().apply {
            putString("install_referrer", "utm_source=test")
            putLong("referrer_click_timestamp_seconds", 11L)
            putLong("install_begin_timestamp_seconds", 22L)
            putBoolean("google_play_instant", true)
        }
        // Binding to InstallReferrerHelper.SERVICE now reaches a GetInstallReferrerService built
        // with this package name and these details.
        shadowOf(application).setComponentNameAndServiceForBindService(
            InstallReferrerHelper.SERVICE, GetInstallReferrerService(application.packageName, details)
        )
        val expected = mapOf(
            "installReferrer" to "utm_source=test",
            "referrerClickTimestampSeconds" to 11L,
            "installBeginTimestampSeconds" to 22L,
            "googlePlayInstantParam" to true,
        )
        assertEquals(expected, send("installReferrer").value)
        // The connection must be unbound exactly once after the answer.
        assertEquals(1, shadowOf(application).unboundServiceConnections.size)
    }

    @Test
    fun installReferrerAnswersNullWhenTheServiceFails() {
        shadowOf(application).setComponentNameAndServiceForBindService(
            InstallReferrerHelper.SERVICE, GetInstallReferrerService("other.package", Bundle())
        )
        // A service built for another package name must yield null, not an error reply.
        assertNull(send("installReferrer").value)
        // Binding now fails, and the answer must again be null.
        shadowOf(application).declareComponentUnbindable(InstallReferrerHelper.SERVICE)
        assertNull(send("installReferrer").value)
    }

    @Test
    fun allowingCollectionInitializesTheSdkAndQueuesTheActivation() {
        assertEquals(true, send("metaCollecting", mapOf("allowed" to true)).value)
        assertTrue(SdkSettings.fullyInitialized)
        assertTrue(SdkSettings.autoInitEnabled && SdkSettings.autoLogAppEventsEnabled)
        // The events queued under the app's package ID must end with the activate event.
        val events = appevents.AppEventQueue.eventCollection.get(appevents.AppId(application.packageName))!!.events
        assertEquals("fb_mobile_activate_app", events.last().name)
    }

    @Test
    fun refusingCollectionClearsTheUserOnlyOnceInitialized() {
        // With initialization cleared, a refusal answers false and leaves the processing options
        // empty.
        SdkSettings.initialized.set(false)
        SdkSettings.setDataProcessingOptions(emptyArray())
        assertEquals(false, send("metaCollecting", mapOf("allowed" to false)).value)
        assertEquals(0, SdkSettings.dataProcessingOptions.size)

        // Marks the SDK initialized and seeds a user ID and user data, so the second refusal has
        // something to clear.
        SdkSettings.fullyInitialize()
        SdkSettings.setAutoInitEnabled(true)
        UserIdStore.userId = "user"
        UserDataReset.userData["em"] = "hash"
        // A non-Boolean allowed value, here the string yes, is treated as a refusal.
        assertEquals(false, send("metaCollecting", mapOf("allowed" to "yes")).value)
        assertFalse(SdkSettings.autoInitEnabled || SdkSettings.autoLogAppEventsEnabled)
        assertNull(UserIdStore.userId)
        assertTrue(UserDataReset.userData.isEmpty())
        assertEquals(listOf("LDU"), SdkSettings.dataProcessingOptions.toList())
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        assertTrue(send("unknown").notImplemented)
    }

    // Robolectric's splash screen drops its listener, so the listener that MainActivity sets is called directly.
    @Test
    fun splashExitRemovesTheSplashView() {
        val view = SplashScreenView(activity)
        SplashExitListener().onSplashScreenExit(view)
        assertEquals(View.GONE, view.visibility)
    }
}
