// Stand-ins for React Native's application entry points, React host, packages and activity
// delegate, which need the phone's native libraries and a JS engine. The delegate loads the app's
// main component by starting the React host that the application gives.
package com.facebook.react

import android.app.Application
import android.content.Context
import android.os.Bundle

interface ReactApplication {
  val reactHost: ReactHost
}

interface ReactHost {
  fun start()

  fun destroy()
}

interface ReactPackage

class PackageList(application: Application) {
  val packages: ArrayList<ReactPackage> = arrayListOf()
}

object ReactNativeApplicationEntryPoint {
  var loadedBy: Context? = null

  fun loadReactNative(context: Context) {
    loadedBy = context
  }
}

open class ReactActivityDelegate(protected val activity: ReactActivity, val mainComponentName: String?) {
  open fun onCreate(savedInstanceState: Bundle?) {
    mainComponentName?.let { loadApp(it) }
  }

  protected open fun loadApp(appKey: String) {
    (activity.application as ReactApplication).reactHost.start()
  }
}
