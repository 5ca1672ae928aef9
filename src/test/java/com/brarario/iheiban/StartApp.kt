package com.brarario.iheiban

import android.app.Activity
import expo.modules.ExpoReactHost
import expo.modules.ReactActivityDelegateWrapper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Starts the app on the Robolectric device from its launcher intent: `mvn -q test -Dtest=StartApp`. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
  @Test
  fun start() {
    val activity = launch()
    val host = activity.application.let { (it as MainApplication).reactHost as ExpoReactHost }
    println("application: ${activity.application.javaClass.name}")
    println("running: ${activity.javaClass.name}, component ${(activity.reactActivityDelegate as ReactActivityDelegateWrapper).delegate.mainComponentName}")
    println("modules created: ${host.moduleNames.joinToString()}")
  }

  companion object {
    fun launch(): MainActivity {
      val app = RuntimeEnvironment.getApplication()
      val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
      @Suppress("UNCHECKED_CAST")
      val type = Class.forName(intent.component!!.className) as Class<out Activity>
      return Robolectric.buildActivity(type, intent).setup().get() as MainActivity
    }

    val host: ExpoReactHost get() = (launch().application as MainApplication).reactHost as ExpoReactHost
  }
}
