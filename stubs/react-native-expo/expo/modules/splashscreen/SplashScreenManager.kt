// Stand-in for expo-splash-screen's SplashScreenManager: it records the activity it is registered
// on, and whether that activity's React delegate was still unmade then, that is, before its create.
package expo.modules.splashscreen

import android.app.Activity
import com.facebook.react.ReactActivity

object SplashScreenManager {
  var registeredBeforeCreate: Activity? = null

  fun registerOnActivity(activity: Activity) {
    registeredBeforeCreate = activity.takeIf { (it as? ReactActivity)?.reactActivityDelegate == null }
  }
}
