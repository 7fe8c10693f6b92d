package eventlogging

import android.app.Application
import androidx.credentials.playservices.controllers.identityauth.beginsignin.DeferredAction
import appevents.AppEventsSupport
import java.util.concurrent.ScheduledThreadPoolExecutor
import sdk.SdkSettings

object AppEventsBridge {
    @JvmStatic
    fun initExecutor() {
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
        val appId = m2.b_2(applicationId ?: application.packageName)
        AppEventsSupport.getExecutor()!!.execute(DeferredAction(-1, appId, m2.e_2("fb_mobile_activate_app")))
    }
}
