/*
 * Ends the splash screen by removing its view at once, with no exit animation.
 */
package callbacks

import android.window.SplashScreen
import android.window.SplashScreenView

/** Removes the splash view once its exit is requested; needs API 31. */
class SplashExitListener : SplashScreen.OnExitAnimationListener {
    override fun onSplashScreenExit(view: SplashScreenView) = view.remove()
}
