/*
 * Starts app-event logging: initExecutor creates the shared executor at most once, and activateApp
 * stores the app context, makes sure the executor exists, then queues an activation action on it.
 */
package eventlogging

import android.app.Application
import androidx.credentials.playservices.controllers.identityauth.beginsignin.DeferredAction
import appevents.AppEvent
import appevents.AppEventsSupport
import appevents.AppId
import java.util.concurrent.ScheduledThreadPoolExecutor
import sdk.SdkSettings

object AppEventsBridge {
    @JvmStatic
    fun initExecutor() {
        // Locking on AppEventsSupport means that concurrent first calls create only one executor.
        synchronized(AppEventsSupport) {
            if (AppEventsSupport.executor == null) {
                AppEventsSupport.executor = ScheduledThreadPoolExecutor(1)
            }
        }
    }

    /** Queues the app's activation event for [applicationId], or for the app's package when it is null. */
    @JvmStatic
    fun activateApp(application: Application, applicationId: String?) {
        SdkSettings.applicationContext = application.applicationContext
        initExecutor()
        // A null id falls back to the package name, so null with package a.b gives AppId(a.b).
        val appId = AppId(applicationId ?: application.packageName)
        AppEventsSupport.getExecutor()!!.execute(DeferredAction(-1, appId, AppEvent("fb_mobile_activate_app")))
    }
}
